package com.valvirix.sactin.Api;

import com.valvirix.sactin.Common.SharedPrefManager;
import com.valvirix.sactin.E_Diary.PaginatedEdiaryModel;
import com.valvirix.sactin.Notification.NotificationModel;
import com.valvirix.sactin.Student.ClassModel;
import com.valvirix.sactin.Student.DivisionModel;
import com.valvirix.sactin.Student.StudentModel;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.http.DELETE;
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

    // Notices and e-diary
    @GET("notices")
    Call<Model.NotificationListResult> getNotifictaions();

    @GET("notices/latest")
    Call<Model.NotificationListResult> getNoticeBoardLatest();

    @GET("notices/{id}")
    Call<Model.GetNotificationDetailsResult> getNotifictaionsDetails(@Path("id") int id);

    @FormUrlEncoded
    @POST("notices")
    Call<Model.CreteNoticeResult> createNotice(@Field("title") String title, @Field("description") String description,
                                               @Field("broadcast_target") String broadcastTarget, @Field("notice_date") String noticeDate,
                                               @Field("broadcast_item_id") String broadcastItemId, @Field("youtube_url") String youtubeUrl);

    @GET("classes")
    Call<Model.ClassListResult> getClasses();

    @GET("classes/{id}/divisions")
    Call<Model.DivisionListResult> getDivisions(@Path("id") int classId);

    @GET("ediary/student/{id}")
    Call<Model.GetEDiaryList> getEdiaryListStudent(@Path("id") int studentId, @Query("page") int page);

    @FormUrlEncoded
    @POST("ediary/reply")
    Call<Model.GetEDiaryReply> ediaryReplyParent(@Field("date") String date, @Field("student_id") int studentId,
                                                 @Field("ediary_id") int ediaryId, @Field("message") String message);

    @GET("ediary/teacher")
    Call<Model.GetEDiaryTeacherList> getEdiaryTeacherList(@Query("page") int page);

    @GET("ediary/principal")
    Call<Model.GetEDiaryTeacherList> getEdiaryPrincipalList(@Query("page") int page);

    @FormUrlEncoded
    @POST("ediary")
    Call<Model.CreateEDiaryResult> createEdiary(@Field("class_id") int classId, @Field("division_id") int divisionId,
                                                @Field("description") String description);

    @DELETE("ediary/{id}")
    Call<Model.DeleteResult> deleteEdiary(@Path("id") int id);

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

        public static class NotificationListResult {
            public List<NotificationModel> data;
        }

        public static class GetNotificationDetailsResult {
            public NotificationModel data;
        }

        public static class CreteNoticeResult {
            public boolean success;
        }

        public static class ClassListResult {
            public List<ClassModel> data;
        }

        public static class DivisionListResult {
            public List<DivisionModel> data;
        }

        public static class GetEDiaryList {
            public boolean success;
            public PaginatedEdiaryModel data;
        }

        public static class GetEDiaryTeacherList {
            public boolean success;
            public PaginatedEdiaryModel data;
        }

        public static class GetEDiaryReply {
            public boolean success;
            public String message;
        }

        public static class CreateEDiaryResult {
            public boolean success;
            public String message;
        }

        public static class DeleteResult {
            public boolean success;
            public String message;
        }
    }
}
