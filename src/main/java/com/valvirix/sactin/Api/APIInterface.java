package com.valvirix.sactin.Api;

import com.valvirix.sactin.Common.SharedPrefManager;
import com.valvirix.sactin.Exam.BatchModel;
import com.valvirix.sactin.Exam.ExamTypeModel;
import com.valvirix.sactin.Exam.MarksModel;
import com.valvirix.sactin.Exam.PaginatedExamModel;
import com.valvirix.sactin.Homework.SubjectModel;
import com.valvirix.sactin.Student.StudentModel;

import java.util.ArrayList;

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

    // Exams and marks: a child's exams and marks; the teacher's subjects, exam types, batches and marklists
    @GET("student/exams")
    Call<Model.ExamTypeResult> getExamTypes(@Query("student_id") int studentId);

    @GET("student/marks")
    Call<Model.GetStudentListExamMarkResult> getStudentMarks(@Query("student_id") int studentId, @Query("exam_id") int examId);

    @GET("teacher/subjects")
    Call<Model.TeacherSubjectResult> getTeacherSubjectList();

    @GET("exam-types")
    Call<Model.ExamTypeResult> getAllExamTypes();

    @GET("batches")
    Call<Model.BatchResult> getBatch();

    @GET("exam/students")
    Call<Model.GetStudentListExamMarkResult> getExamStudents(@Query("class_id") int classId, @Query("division_id") int divisionId);

    @FormUrlEncoded
    @POST("marklists")
    Call<Model.MarkSaveResult> saveMarks(@Field("exam_id") int examId, @Field("teacher_subject_id") int teacherSubjectId,
                                         @Field("batch_id") int batchId, @Field("total_mark") String totalMark,
                                         @Field("marks") String marks);

    @GET("marklists")
    Call<Model.GetMarkListTeacherResult> getSubjectwiseMarkList(@Query("class_id") int classId,
                                                                @Query("division_id") int divisionId, @Query("page") int page);

    @GET("marklists/{id}")
    Call<Model.GetStudentListExamMarkResult> getMarksToEdit(@Path("id") int marklistId);

    @FormUrlEncoded
    @POST("marklists/{id}")
    Call<Model.MarkSaveResult> updateMarks(@Path("id") int marklistId, @Field("total_mark") String totalMark,
                                           @Field("marks") String marks);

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

        public static class ExamTypeResult {
            public ArrayList<ExamTypeModel> data;
        }

        public static class TeacherSubjectResult {
            public ArrayList<SubjectModel> data;
        }

        public static class BatchResult {
            public ArrayList<BatchModel> data;
        }

        public static class GetStudentListExamMarkResult {
            public ArrayList<MarksModel> data;
        }

        public static class GetMarkListTeacherResult {
            public boolean success;
            public PaginatedExamModel data;
        }

        public static class MarkSaveResult {
            public boolean success;
            public String message;
        }
    }
}
