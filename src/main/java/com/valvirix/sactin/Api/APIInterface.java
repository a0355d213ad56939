package com.valvirix.sactin.Api;

import com.valvirix.sactin.Common.SharedPrefManager;
import com.valvirix.sactin.Homework.SubjectModel;
import com.valvirix.sactin.OnlineExam.OnlineExamModel;
import com.valvirix.sactin.OnlineExam.PaginatedOnlineExamModel;
import com.valvirix.sactin.OnlineExam.QuestionModel;
import com.valvirix.sactin.Student.StudentModel;
import com.valvirix.sactin.TempExam.TempExamModel;

import java.util.ArrayList;
import java.util.List;

import okhttp3.MultipartBody;
import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.Part;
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

    // Online exams (a teacher's exams and their questions, a student's exams and answers) and temporary exams
    @GET("teacher/subjects")
    Call<Model.TeacherSubjectResult> getTeacherSubjectList();

    @GET("teacher/online-exams")
    Call<Model.OnlineExamsPaginatedResult> getOnlineExamsTeacher(@Query("page") int page);

    @FormUrlEncoded
    @POST("teacher/online-exams")
    Call<Model.OnlineExamResult> saveOnlineExam(@Field("id") Integer id, @Field("fk_int_teacher_subject_id") int teacherSubjectId,
                                                @Field("vchr_online_exam_title") String title, @Field("vchr_total_marks") String totalMarks,
                                                @Field("date_online_exam_date") String date, @Field("date_online_exam_submit_date") String submitDate,
                                                @Field("int_publish_status") int publishStatus);

    @GET("online-exams/{id}/questions")
    Call<Model.QuestionListResult> getOnlineExamQuestions(@Path("id") int examId, @Query("student_id") Integer studentId);

    @FormUrlEncoded
    @POST("online-exams/{id}/questions")
    Call<Model.QuestionResult> addQuestion(@Path("id") int examId, @Field("vchr_question") String question,
                                           @Field("options[]") List<String> options, @Field("correct_option") String correctOption);

    @GET("student/{student_id}/online-exams")
    Call<Model.OnlineExamsPaginatedResult> getOnlineExamsStudent(@Path("student_id") int studentId, @Query("page") int page);

    @Multipart
    @POST("online-exams/answers")
    Call<Model.CreateAnswerResult> submitAnswer(@Part("student_id") int studentId, @Part("question_id") int questionId,
                                                @Part("vchr_answer") String answer, @Part MultipartBody.Part attachment,
                                                @Part MultipartBody.Part attachment1, @Part MultipartBody.Part attachment2);

    @GET("student/{student_id}/temp-exams")
    Call<Model.TempExamResult> getTempExams(@Path("student_id") int studentId);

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

        public static class TeacherSubjectResult {
            public ArrayList<SubjectModel> data;
        }

        public static class OnlineExamsPaginatedResult {
            public boolean success;
            public PaginatedOnlineExamModel data;
        }

        public static class OnlineExamResult {
            public boolean success;
            public String message;
            public OnlineExamModel data;
        }

        public static class QuestionListResult {
            public ArrayList<QuestionModel> data;
        }

        public static class QuestionResult {
            public boolean success;
            public QuestionModel data;
        }

        public static class CreateAnswerResult {
            public boolean status;
            public String message;
            public QuestionModel data;
        }

        public static class TempExamResult {
            public ArrayList<TempExamModel> data;
        }
    }
}
