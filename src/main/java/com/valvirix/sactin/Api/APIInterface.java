package com.valvirix.sactin.Api;

import com.valvirix.sactin.Common.SharedPrefManager;
import com.valvirix.sactin.Student.ClassModel;
import com.valvirix.sactin.Student.DivisionModel;
import com.valvirix.sactin.Student.StudentModel;
import com.valvirix.sactin.Teacher.TeacherModel;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.POST;
import retrofit2.http.Path;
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

    // Chat: whom a user can start a conversation with
    @GET("teachers")
    Call<Model.GetCompleteTeachers> getCompleteTeachers(@Query("date") String date, @Query("page") int page,
                                                        @Query("search") String search);

    @GET("students")
    Call<Model.GetStudentsResult> getStudentList(@Query("page") int page, @Query("search") String search,
                                                 @Query("class_id") String classId, @Query("division_id") String divisionId);

    @GET("students/{id}/teachers")
    Call<Model.TeachersResult> getStudentTeachers(@Path("id") int studentId);

    @GET("classes")
    Call<Model.ClassListResult> getClasses();

    @GET("classes/{id}/divisions")
    Call<Model.DivisionListResult> getDivisions(@Path("id") int classId);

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

        /** One page of a list: page_count is the number of items a page holds. */
        public static class Paginated<T> {
            public ArrayList<T> data;
            public int page_count;
            public int current_page;
            public int last_page;
        }

        public static class GetCompleteTeachers {
            public boolean success;
            public Paginated<TeacherModel> data;
        }

        public static class GetStudentsResult {
            public boolean success;
            public Paginated<StudentModel> data;
        }

        public static class TeachersResult {
            public ArrayList<TeacherModel> data;
        }

        public static class ClassListResult {
            public List<ClassModel> data;
        }

        public static class DivisionListResult {
            public List<DivisionModel> data;
        }
    }
}
