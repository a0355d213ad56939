package com.valvirix.sactin.Api;

import com.valvirix.sactin.Attendance.AttendanceResultModel;
import com.valvirix.sactin.Attendance.AttendanceTypeModel;
import com.valvirix.sactin.Attendance.RemarksModel;
import com.valvirix.sactin.Common.SharedPrefManager;
import com.valvirix.sactin.Student.ClassModel;
import com.valvirix.sactin.Student.DivisionModel;
import com.valvirix.sactin.Student.StudentModel;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.POST;
import retrofit2.http.Query;

/** The school server's REST interface; paths are relative to APIClient's base URL. */
public interface APIInterface {

    @FormUrlEncoded
    @POST("otp/request")
    Call<Model.OTPRequestResult> requestOTP(@Field("mobile") String mobile, @Field("mobile_type") int mobileType);

    @FormUrlEncoded
    @POST("otp/verify")
    Call<Model.Result> verifyOTP(@Field("otp") String otp, @Field("access_key") String accessKey,
                                 @Field("user_id") int userId, @Field("app_instance") String appInstance);

    @FormUrlEncoded
    @POST("login")
    Call<Model.Result> user_login(@Field("username") String username, @Field("password") String password,
                                  @Field("app_instance") String appInstance);

    @GET("user")
    Call<SharedPrefManager.User> user_details(@Header("Authorization") String authorization);

    @FormUrlEncoded
    @POST("change-password")
    Call<Model.ChangePasswordResult> changePassword(@Field("old_password") String oldPassword,
                                                    @Field("new_password") String newPassword);

    @GET("parent/children")
    Call<Model.ParentStudentListResult> getChildren();

    // Attendance: classes and their divisions, the day's attendance of a division, a child's month
    @GET("classes")
    Call<Model.ClassListResult> getClasses();

    @GET("divisions")
    Call<Model.DivisionListResult> getDivisions(@Query("class_id") int classId);

    @GET("attendance/types")
    Call<Model.AttendanceTypeResult> getAttendanceType();

    @GET("attendance/students")
    Call<Model.AttendanceStudentsResult> getAttendanceList(@Query("attendance") boolean attendance, @Query("class_id") int classId,
                                                           @Query("division_id") int divisionId, @Query("date") String date);

    @FormUrlEncoded
    @POST("attendance")
    Call<Model.CreateAttendanceResult> createAttendance(@Field("date") String date, @Field("update") boolean update,
                                                        @Field("notify") boolean notify, @FieldMap Map<String, String> students);

    @GET("attendance/student")
    Call<Model.StudentAttendanceResult> getStudentAttendance(@Query("student_id") int studentId, @Query("month") int month,
                                                             @Query("year") int year);

    class Model {
        public static class Result {
            public String access_token;
        }

        public static class OTPRequestResult {
            public String message;
            public String accessKey;
            public int userId;
        }

        public static class ChangePasswordResult {
            public String status;
            public String message;
        }

        public static class ParentStudentListResult {
            public ArrayList<StudentModel> data;
        }

        public static class ClassListResult {
            public List<ClassModel> data;
        }

        public static class DivisionListResult {
            public List<DivisionModel> data;
        }

        public static class AttendanceTypeResult {
            public ArrayList<AttendanceTypeModel> data;
        }

        public static class AttendanceStudentsResult {
            public ArrayList<StudentModel> data;
        }

        public static class CreateAttendanceResult {
            public String message;
        }

        public static class StudentAttendanceResult {
            public ArrayList<AttendanceResultModel> data;
            public ArrayList<RemarksModel> remarks;
        }
    }
}
