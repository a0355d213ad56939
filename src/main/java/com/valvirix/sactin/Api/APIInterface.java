package com.valvirix.sactin.Api;

import com.valvirix.sactin.Common.SharedPrefManager;
import com.valvirix.sactin.Homework.SubjectModel;
import com.valvirix.sactin.LiveClass.liveVideoBroadcaster.OnlineClassModel;
import com.valvirix.sactin.Student.StudentModel;

import java.util.ArrayList;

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

    // Live classes: the teachers' classes, creating, editing, sharing and deleting one; a child's classes
    @GET("online-classes")
    Call<Model.GetOnlineClassResult> getOnlineClasses();

    @GET("teacher/subjects")
    Call<Model.TeacherSubjectResult> getTeacherSubjectList();

    @FormUrlEncoded
    @POST("online-classes")
    Call<Model.CreateOnlineClassResult> createOnlineClass(@Field("teacher_subject_id") int teacherSubjectId,
            @Field("class_division_id") int classDivisionId, @Field("link") String link, @Field("stime") String stime,
            @Field("etime") String etime, @Field("topic") String topic, @Field("description") String description,
            @Field("stream_key") String streamKey, @Field("video_type") String videoType, @Field("target_type") int targetType,
            @Field("is_adaptive") Integer isAdaptive, @Field("is_published") int isPublished);

    @FormUrlEncoded
    @POST("online-classes/{id}")
    Call<Model.CreateOnlineClassResult> upDateOnlineClass(@Path("id") int id, @Field("teacher_subject_id") int teacherSubjectId,
            @Field("class_division_id") int classDivisionId, @Field("link") String link, @Field("stime") String stime,
            @Field("etime") String etime, @Field("topic") String topic, @Field("description") String description,
            @Field("is_published") int isPublished);

    @FormUrlEncoded
    @POST("online-classes/share")
    Call<Model.ShareOnlineClassResult> shareOnlineClass(@Field("teacher_subject_id") int teacherSubjectId,
            @Field("class_division_id") int classDivisionId, @Field("link") String link, @Field("code") String code,
            @Field("topic") String topic, @Field("description") String description, @Field("stime") String stime,
            @Field("etime") String etime);

    @DELETE("online-classes/{id}")
    Call<Model.DeleteOnlineClassResult> deleteOnlineClass(@Path("id") int id);

    @GET("student/online-classes")
    Call<Model.GetOnlineClassResult> getOnlineClassesStudent(@Query("student_id") int studentId);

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

        public static class GetOnlineClassResult {
            public ArrayList<OnlineClassModel> data;
        }

        public static class CreateOnlineClassResult {
            public String message;
            public int id;
        }

        public static class ShareOnlineClassResult {
            public String message;
        }

        public static class DeleteOnlineClassResult {
            public String message;
        }
    }
}
