package com.valvirix.sactin.Api;

import com.valvirix.sactin.Common.SharedPrefManager;
import com.valvirix.sactin.Student.StudentModel;

import java.util.ArrayList;

import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.POST;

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

    // Bus tracking: the school's buses, and the GPS vendor's live feed (on APIClient.trackClient)
    @GET("transport/details")
    Call<Model.GetTransportDetails> getTransportDetails();

    @GET("transport/vehicles")
    Call<Model.GetTransportDetails> getAllVehicles();

    @GET("transport/routes/{id}/students")
    Call<Model.StudentsInARouteResult> getStudentsInARoute(@retrofit2.http.Path("id") int id);

    @GET("webservice")
    Call<Model.GetBusLocationResult> getBusLocation(
            @retrofit2.http.Query("token") String token, @retrofit2.http.Query("user") String user,
            @retrofit2.http.Query("pass") String pass, @retrofit2.http.Query("company") String company,
            @retrofit2.http.Query("format") String format);

    // Virtual classroom, conferences and voice messages
    @GET("teacher/subjects")
    Call<Model.TeacherSubjectResult> getTeacherSubjectList();

    @GET("conference/rooms")
    Call<Model.GetConferenceRoomResult> getConferenceRooms(@retrofit2.http.Query("class_id") int classId,
                                                           @retrofit2.http.Query("division_id") int divisionId);

    @GET("voice/users")
    Call<Model.VoiceUsersResult> getVoiceUsers();

    @retrofit2.http.Multipart
    @POST("voice/messages")
    Call<Model.SendVoiceResult> sendVoiceMessage(@retrofit2.http.Part okhttp3.MultipartBody.Part voice,
                                                 @retrofit2.http.Part("user_ids") okhttp3.RequestBody userIds,
                                                 @retrofit2.http.Part("numbers") okhttp3.RequestBody numbers);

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

        public static class GetTransportDetails {
            public ArrayList<com.valvirix.sactin.BusTrack.BusModel> data;
        }

        public static class GetBusLocationResult {
            public com.valvirix.sactin.BusTrack.VehicleData root;
        }

        public static class StudentsInARouteResult {
            public ArrayList<StudentModel> data;
        }

        public static class TeacherSubjectResult {
            public ArrayList<com.valvirix.sactin.Homework.SubjectModel> data;
        }

        public static class GetConferenceRoomResult {
            public boolean success;
            public com.valvirix.sactin.Conference.ConferenceModel conference;
            public String message;
        }

        public static class VoiceUsersResult {
            public ArrayList<com.valvirix.sactin.VoiceMessage.ListItemModel> data;
        }

        public static class SendVoiceResult {
        }
    }
}
