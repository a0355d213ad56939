/*
 * Declares the app's HTTP calls for Retrofit. Each method builds a Call whose path, query, form
 * and multipart parts come from its annotations, resolved against the base URL of the APIClient
 * client it is created on. A caller enqueues or executes the Call, and Gson fills the matching
 * Model class from the JSON reply by exact field name, leaving a missing key at null, 0 or false.
 * Form calls send @Field values as an urlencoded body and multipart calls send each @Part
 * separately; a null @Field, @Query or @Part argument is left out. Several routes are declared
 * twice, with different parameters or result types.
 */
package com.valvirix.sactin.Api;

import com.valvirix.sactin.Attendance.AttendanceResultModel;
import com.valvirix.sactin.Attendance.AttendanceTypeModel;
import com.valvirix.sactin.Attendance.RemarksModel;
import com.valvirix.sactin.Common.SharedPrefManager;
import com.valvirix.sactin.E_Diary.PaginatedEdiaryModel;
import com.valvirix.sactin.Exam.BatchModel;
import com.valvirix.sactin.Exam.ExamTypeModel;
import com.valvirix.sactin.Exam.MarksModel;
import com.valvirix.sactin.Exam.PaginatedExamModel;
import com.valvirix.sactin.Homework.SubjectModel;
import com.valvirix.sactin.Library.BookIssueModel;
import com.valvirix.sactin.Library.Librarian.PaginatedLibraryBookModel;
import com.valvirix.sactin.Library.Librarian.PaginatedLibraryMemberModel;
import com.valvirix.sactin.Library.PaginatedBookIssueModel;
import com.valvirix.sactin.LiveClass.liveVideoBroadcaster.OnlineClassModel;
import com.valvirix.sactin.Notification.NotificationModel;
import com.valvirix.sactin.OnlineExam.OnlineExamModel;
import com.valvirix.sactin.OnlineExam.PaginatedOnlineExamModel;
import com.valvirix.sactin.OnlineExam.QuestionModel;
import com.valvirix.sactin.Student.ClassModel;
import com.valvirix.sactin.Student.DivisionModel;
import com.valvirix.sactin.Student.StudentModel;
import com.valvirix.sactin.Teacher.TeacherModel;
import com.valvirix.sactin.TempExam.TempExamModel;
import com.valvirix.sactin.VisitorRecord.VisitorModel;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import okhttp3.MultipartBody;

import retrofit2.Call;
import retrofit2.http.DELETE;
import retrofit2.http.Field;
import retrofit2.http.FieldMap;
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

    /**
     * The reply carries accessKey and userId under exactly those JSON names. verifyOTP takes an
     * access_key and a user_id of the same types alongside the otp.
     */
    @FormUrlEncoded
    @POST("otp/request")
    Call<Model.OTPRequestResult> requestOTP(@Field("mobile") String mobile, @Field("mobile_type") int mobileType);

    /**
     * user_id is a primitive int and is always sent. The otp, access_key and app_instance Strings
     * are dropped from the form body when null.
     */
    @FormUrlEncoded
    @POST("otp/verify")
    Call<Model.Result> verifyOTP(@Field("otp") String otp, @Field("access_key") String accessKey,
                                 @Field("user_id") int userId, @Field("app_instance") String appInstance);

    /**
     * The form body holds username, password and app_instance. The reply's only read field is
     * access_token, so Gson drops any other keys the server sends.
     */
    @FormUrlEncoded
    @POST("login")
    Call<Model.Result> user_login(@Field("username") String username, @Field("password") String password,
                                  @Field("app_instance") String appInstance);

    /**
     * The token is passed by hand here, and a null argument leaves the header out. On a session
     * client, the interceptor's own Authorization header replaces this one whenever a token is
     * stored.
     */
    @GET("user")
    Call<SharedPrefManager.User> user_details(@Header("Authorization") String authorization);

    /**
     * The outcome comes back as a status string next to message, not as a boolean success flag.
     */
    @FormUrlEncoded
    @POST("change-password")
    Call<Model.ChangePasswordResult> changePassword(@Field("old_password") String oldPassword,
                                                    @Field("new_password") String newPassword);

    /**
     * This call takes no parameters, so on a session client the request carries nothing but the
     * Authorization header that the interceptor adds.
     */
    @GET("parent/children")
    Call<Model.ParentStudentListResult> getChildren();

    // Bus tracking: the school's buses, and the GPS vendor's live feed (on APIClient.trackClient)
    @GET("transport/details")
    Call<Model.GetTransportDetails> getTransportDetails();

    /**
     * It uses the same result type as transport/details, so both calls fill a list of BusModel
     * under data.
     */
    @GET("transport/vehicles")
    Call<Model.GetTransportDetails> getAllVehicles();

    /**
     * The int route id is written into the path; for example, 7 gives transport/routes/7/students.
     */
    @GET("transport/routes/{id}/students")
    Call<Model.StudentsInARouteResult> getStudentsInARoute(@retrofit2.http.Path("id") int id);

    /**
     * All five values go into the query string, and a null argument is left out of the URL rather
     * than sent empty.
     */
    @GET("webservice")
    Call<Model.GetBusLocationResult> getBusLocation(
            @retrofit2.http.Query("token") String token, @retrofit2.http.Query("user") String user,
            @retrofit2.http.Query("pass") String pass, @retrofit2.http.Query("company") String company,
            @retrofit2.http.Query("format") String format);
    // Library and visitor records
    @GET("library/students/{student_id}/issues")
    Call<Model.GetBookListResult> getBookList(@Path("student_id") int studentId, @Query("page") int page);

    /**
     * page is sent in the query, and the reply wraps one page in PaginatedLibraryBookModel.
     */
    @GET("library/books")
    Call<Model.GetLibraryBooks> getLibraryBooks(@Query("page") int page);

    /**
     * This list is not paged: the reply is a plain list of BookIssueModel for the book id in the
     * path.
     */
    @GET("library/books/{book_id}/issues")
    Call<Model.GetMemberIssuedResult> getMemberIssuedList(@Path("book_id") int bookId);

    /**
     * A null query leaves the parameter out of the URL.
     */
    @GET("library/members")
    Call<Model.GetLibraryMembers> getLibraryMembers(@Query("query") String query);

    /**
     * return_date is sent as the caller's string unchanged; no date format is applied here.
     */
    @FormUrlEncoded
    @POST("library/issues")
    Call<Model.IssueBookResult> issueBook(@Field("book_id") int bookId, @Field("member_id") int memberId,
                                          @Field("return_date") String returnDate);

    @GET("visitors")
    Call<Model.GetVisitorsResult> getVisitors();

    // Chat: whom a user can start a conversation with; the classes and their divisions
    @GET("teachers")
    Call<Model.GetCompleteTeachers> getCompleteTeachers(@Query("date") String date, @Query("page") int page,
                                                        @Query("search") String search);

    /**
     * class_id, division_id and search are Strings, so a null one leaves that filter out of the
     * query. page is a primitive and is always sent.
     */
    @GET("students")
    Call<Model.GetStudentsResult> getStudentList(@Query("page") int page, @Query("search") String search,
                                                 @Query("class_id") String classId, @Query("division_id") String divisionId);

    /**
     * getTeacherList below uses the same route; its TeacherListResult extends this result and so
     * reads the same data list.
     */
    @GET("students/{id}/teachers")
    Call<Model.TeachersResult> getStudentTeachers(@Path("id") int studentId);

    // Notices and e-diary
    @GET("notices")
    Call<Model.NotificationListResult> getNotifictaions();

    /**
     * It shares NotificationListResult with notices; the principal's home shows only the first
     * entry of its data.
     */
    @GET("notices/latest")
    Call<Model.NotificationListResult> getNoticeBoardLatest();

    /**
     * The reply holds a single NotificationModel under data, not a list.
     */
    @GET("notices/{id}")
    Call<Model.GetNotificationDetailsResult> getNotifictaionsDetails(@Path("id") int id);

    /**
     * All six fields are Strings, and a null one, such as an unset youtube_url, is omitted from
     * the form body.
     */
    @FormUrlEncoded
    @POST("notices")
    Call<Model.CreteNoticeResult> createNotice(@Field("title") String title, @Field("description") String description,
                                               @Field("broadcast_target") String broadcastTarget, @Field("notice_date") String noticeDate,
                                               @Field("broadcast_item_id") String broadcastItemId, @Field("youtube_url") String youtubeUrl);

    @GET("classes")
    Call<Model.ClassListResult> getClasses();

    /**
     * The class id fills the path; for example, 3 gives classes/3/divisions.
     */
    @GET("classes/{id}/divisions")
    Call<Model.DivisionListResult> getDivisions(@Path("id") int classId);

    // Exams and marks: a child's exams and marks; the teacher's subjects, exam types, batches and marklists
    @GET("student/exams")
    Call<Model.ExamTypeResult> getExamTypes(@Query("student_id") int studentId);

    /**
     * Both ids go in the query. The reply has the same MarksModel list shape as exam/students and
     * marklists/{id}.
     */
    @GET("student/marks")
    Call<Model.GetStudentListExamMarkResult> getStudentMarks(@Query("student_id") int studentId, @Query("exam_id") int examId);

    @GET("teacher/subjects")
    Call<Model.TeacherSubjectResult> getTeacherSubjectList();

    /**
     * It returns the same ExamTypeResult as student/exams, without a student filter.
     */
    @GET("exam-types")
    Call<Model.ExamTypeResult> getAllExamTypes();

    @GET("batches")
    Call<Model.BatchResult> getBatch();

    @GET("exam/students")
    Call<Model.GetStudentListExamMarkResult> getExamStudents(@Query("class_id") int classId, @Query("division_id") int divisionId);

    /**
     * total_mark and marks are Strings, so the marks of every student travel as one field value in
     * whatever format the caller builds.
     */
    @FormUrlEncoded
    @POST("marklists")
    Call<Model.MarkSaveResult> saveMarks(@Field("exam_id") int examId, @Field("teacher_subject_id") int teacherSubjectId,
                                         @Field("batch_id") int batchId, @Field("total_mark") String totalMark,
                                         @Field("marks") String marks);

    /**
     * Pages of marklists come back in PaginatedExamModel with a success flag.
     */
    @GET("marklists")
    Call<Model.GetMarkListTeacherResult> getSubjectwiseMarkList(@Query("class_id") int classId,
                                                                @Query("division_id") int divisionId, @Query("page") int page);

    /**
     * Loads a saved marklist in the same MarksModel shape, and updateMarks then posts it back to
     * marklists/{id}.
     */
    @GET("marklists/{id}")
    Call<Model.GetStudentListExamMarkResult> getMarksToEdit(@Path("id") int marklistId);

    /**
     * Unlike saveMarks, it sends no exam, subject or batch ids: only the marklist id in the path,
     * with total_mark and marks.
     */
    @FormUrlEncoded
    @POST("marklists/{id}")
    Call<Model.MarkSaveResult> updateMarks(@Path("id") int marklistId, @Field("total_mark") String totalMark,
                                           @Field("marks") String marks);

    // Attendance: the day's attendance of a division, a child's month (classes and divisions: above)
    @GET("attendance/types")
    Call<Model.AttendanceTypeResult> getAttendanceType();

    /**
     * The boolean attendance flag is sent as the text true or false, next to the class, division
     * and date filters.
     */
    @GET("attendance/students")
    Call<Model.AttendanceStudentsResult> getAttendanceList(@Query("attendance") boolean attendance, @Query("class_id") int classId,
                                                           @Query("division_id") int divisionId, @Query("date") String date);

    /**
     * Each map entry becomes its own form field beside date, update and notify; for example, a map
     * of k to v adds the field k=v. Retrofit throws IllegalArgumentException if the map, a key or
     * a value is null. The booleans go as true or false.
     */
    @FormUrlEncoded
    @POST("attendance")
    Call<Model.CreateAttendanceResult> createAttendance(@Field("date") String date, @Field("update") boolean update,
                                                        @Field("notify") boolean notify, @FieldMap Map<String, String> students);

    /**
     * month and year are plain ints. The reply holds two lists: the attendance data and the
     * remarks.
     */
    @GET("attendance/student")
    Call<Model.StudentAttendanceResult> getStudentAttendance(@Query("student_id") int studentId, @Query("month") int month,
                                                             @Query("year") int year);

    /**
     * Mixes an id in the path with a page in the query. The reply pages PaginatedEdiaryModel, the
     * same type the teacher and principal lists use.
     */
    @GET("ediary/student/{id}")
    Call<Model.GetEDiaryList> getEdiaryListStudent(@Path("id") int studentId, @Query("page") int page);

    @FormUrlEncoded
    @POST("ediary/reply")
    Call<Model.GetEDiaryReply> ediaryReplyParent(@Field("date") String date, @Field("student_id") int studentId,
                                                 @Field("ediary_id") int ediaryId, @Field("message") String message);

    @GET("ediary/teacher")
    Call<Model.GetEDiaryTeacherList> getEdiaryTeacherList(@Query("page") int page);

    /**
     * It uses the same result class as the teacher list; only the route differs.
     */
    @GET("ediary/principal")
    Call<Model.GetEDiaryTeacherList> getEdiaryPrincipalList(@Query("page") int page);

    @FormUrlEncoded
    @POST("ediary")
    Call<Model.CreateEDiaryResult> createEdiary(@Field("class_id") int classId, @Field("division_id") int divisionId,
                                                @Field("description") String description);

    /**
     * A DELETE with no body. success and message come back in DeleteResult, which the test-paper
     * and quiz-question deletions also use.
     */
    @DELETE("ediary/{id}")
    Call<Model.DeleteResult> deleteEdiary(@Path("id") int id);

    // Live classes: the teachers' classes, creating, editing, sharing and deleting one; a child's classes
    @GET("online-classes")
    Call<Model.GetOnlineClassResult> getOnlineClasses();

    /**
     * is_adaptive is an Integer and so the only optional field: null leaves it out of the body.
     * Every int field is always sent, including 0.
     */
    @FormUrlEncoded
    @POST("online-classes")
    Call<Model.CreateOnlineClassResult> createOnlineClass(@Field("teacher_subject_id") int teacherSubjectId,
            @Field("class_division_id") int classDivisionId, @Field("link") String link, @Field("stime") String stime,
            @Field("etime") String etime, @Field("topic") String topic, @Field("description") String description,
            @Field("stream_key") String streamKey, @Field("video_type") String videoType, @Field("target_type") int targetType,
            @Field("is_adaptive") Integer isAdaptive, @Field("is_published") int isPublished);

    /**
     * An update posts to the id's path and carries fewer fields than createOnlineClass: there is
     * no stream_key, video_type, target_type or is_adaptive.
     */
    @FormUrlEncoded
    @POST("online-classes/{id}")
    Call<Model.CreateOnlineClassResult> upDateOnlineClass(@Path("id") int id, @Field("teacher_subject_id") int teacherSubjectId,
            @Field("class_division_id") int classDivisionId, @Field("link") String link, @Field("stime") String stime,
            @Field("etime") String etime, @Field("topic") String topic, @Field("description") String description,
            @Field("is_published") int isPublished);

    /**
     * It sends a code field that neither the create nor the update call carries, and null Strings
     * are dropped from the body.
     */
    @FormUrlEncoded
    @POST("online-classes/share")
    Call<Model.ShareOnlineClassResult> shareOnlineClass(@Field("teacher_subject_id") int teacherSubjectId,
            @Field("class_division_id") int classDivisionId, @Field("link") String link, @Field("code") String code,
            @Field("topic") String topic, @Field("description") String description, @Field("stime") String stime,
            @Field("etime") String etime);

    /**
     * The reply is read only as a message string.
     */
    @DELETE("online-classes/{id}")
    Call<Model.DeleteOnlineClassResult> deleteOnlineClass(@Path("id") int id);

    /**
     * It shares GetOnlineClassResult with the teachers' list, with the child's id in the query.
     */
    @GET("student/online-classes")
    Call<Model.GetOnlineClassResult> getOnlineClassesStudent(@Query("student_id") int studentId);

    @GET("teacher/online-exams")
    Call<Model.OnlineExamsPaginatedResult> getOnlineExamsTeacher(@Query("page") int page);

    /**
     * One route both creates and updates. id is an Integer, so null leaves the id field out of the
     * body while a number sends it. The marks and dates are sent as the caller's strings.
     */
    @FormUrlEncoded
    @POST("teacher/online-exams")
    Call<Model.OnlineExamResult> saveOnlineExam(@Field("id") Integer id, @Field("fk_int_teacher_subject_id") int teacherSubjectId,
                                                @Field("vchr_online_exam_title") String title, @Field("vchr_total_marks") String totalMarks,
                                                @Field("date_online_exam_date") String date, @Field("date_online_exam_submit_date") String submitDate,
                                                @Field("int_publish_status") int publishStatus);

    /**
     * studentId is an Integer: null omits student_id from the query, and a number adds it; for
     * example, 12 gives ?student_id=12.
     */
    @GET("online-exams/{id}/questions")
    Call<Model.QuestionListResult> getOnlineExamQuestions(@Path("id") int examId, @Query("student_id") Integer studentId);

    /**
     * Each list entry becomes a repeated options[] field, so ["a","b"] sends
     * options[]=a&options[]=b. An empty or null list sends no options field at all.
     */
    @FormUrlEncoded
    @POST("online-exams/{id}/questions")
    Call<Model.QuestionResult> addQuestion(@Path("id") int examId, @Field("vchr_question") String question,
                                           @Field("options[]") List<String> options, @Field("correct_option") String correctOption);

    /**
     * The student id fills the path and page goes in the query; for example, 4 and 2 give
     * student/4/online-exams?page=2.
     */
    @GET("student/{student_id}/online-exams")
    Call<Model.OnlineExamsPaginatedResult> getOnlineExamsStudent(@Path("student_id") int studentId, @Query("page") int page);

    /**
     * Multipart: the int and String parts pass through the Gson converter, so a String arrives as
     * a quoted JSON string and an int as its digits. The three file parts carry their own names in
     * their headers, and a null one is skipped.
     */
    @Multipart
    @POST("online-exams/answers")
    Call<Model.CreateAnswerResult> submitAnswer(@Part("student_id") int studentId, @Part("question_id") int questionId,
                                                @Part("vchr_answer") String answer, @Part MultipartBody.Part attachment,
                                                @Part MultipartBody.Part attachment1, @Part MultipartBody.Part attachment2);

    @GET("student/{student_id}/temp-exams")
    Call<Model.TempExamResult> getTempExams(@Path("student_id") int studentId);

    /**
     * The reply's conference object sits under the key conference, not data, next to success and
     * message.
     */
    @GET("conference/rooms")
    Call<Model.GetConferenceRoomResult> getConferenceRooms(@retrofit2.http.Query("class_id") int classId,
                                                           @retrofit2.http.Query("division_id") int divisionId);

    @GET("voice/users")
    Call<Model.VoiceUsersResult> getVoiceUsers();

    /**
     * voice is a ready-built file part. user_ids and numbers are RequestBody parts the caller
     * builds, so they skip the Gson conversion that plain String parts get.
     */
    @retrofit2.http.Multipart
    @POST("voice/messages")
    Call<Model.SendVoiceResult> sendVoiceMessage(@retrofit2.http.Part okhttp3.MultipartBody.Part voice,
                                                 @retrofit2.http.Part("user_ids") okhttp3.RequestBody userIds,
                                                 @retrofit2.http.Part("numbers") okhttp3.RequestBody numbers);

    // Quizzes: a child's quizzes, sitting one and its score; a teacher's quizzes, their questions, a new quiz
    @GET("student/{student_id}/quizzes")
    Call<Model.GetQuizListStudent> getQuizListStudent(@Path("student_id") int studentId);

    @GET("quizzes/{id}/questions")
    Call<Model.GetQuizQuestionListResult> getQuizQuestions(@Path("id") int quizId);

    /**
     * The student id is posted in a form body. StartQuizResult has no fields, so Gson reads
     * nothing from the reply.
     */
    @FormUrlEncoded
    @POST("quizzes/{id}/start")
    Call<Model.StartQuizResult> startQuiz(@Path("id") int quizId, @Field("student_id") int studentId);

    /**
     * total and score are ints and always sent, including 0.
     */
    @FormUrlEncoded
    @POST("quizzes/{id}/marks")
    Call<Model.UpdateQuizMarkResult> UpdateQuizMark(@Path("id") int quizId, @Field("student_id") int studentId,
                                                    @Field("total") int total, @Field("score") int score);

    @GET("teacher/quizzes")
    Call<Model.GetQuizListTeacher> getQuizListTeacher(@Query("page") int page);

    /**
     * questions, options and correct_options are three independent lists, each sent as a repeated
     * field in its own order; nothing in this request links an option to its question.
     */
    @FormUrlEncoded
    @POST("teacher/quizzes")
    Call<Model.CreateQuizResult> createQuiz(@Field("fk_int_teacher_subject_id") int teacherSubjectId,
                                            @Field("vchr_online_quiz_title") String title, @Field("questions[]") List<String> questions,
                                            @Field("options[]") List<String> options, @Field("correct_options[]") List<String> correctOptions);

    /**
     * The reply is read into DeleteQuizList's status and message strings, unlike the DeleteResult
     * that quiz-question deletion uses.
     */
    @DELETE("quizzes/{id}")
    Call<Model.DeleteQuizList> deleteQuiz(@Path("id") int quizId);

    @DELETE("quiz-questions/{id}")
    Call<Model.DeleteResult> deleteQuizQuestion(@Path("id") int questionId);

    // Homework: the classes and divisions; a division's, a teacher's, an online class's and a child's homework; setting,
    // editing and deleting one; who viewed it; a child's answer
    @GET("homework/classes")
    Call<Model.GetClassDivisionResult> getCompleteClasses();

    /**
     * All five homework lists share HomeWorkResult and differ only in route and path id.
     */
    @GET("homework/classes/{id}")
    Call<Model.HomeWorkResult> getClassHomeworks(@Path("id") int classDivisionId);

    @GET("homework")
    Call<Model.HomeWorkResult> getHomework();

    @GET("homework/online-classes/{id}")
    Call<Model.HomeWorkResult> getOnlineClassHomeworks(@Path("id") int onlineClassId);

    @GET("homework/student/{id}")
    Call<Model.HomeWorkResult> getStudentHomeworks(@Path("id") int studentId);

    @DELETE("homework/{id}")
    Call<Model.DeleteHomeWorkResult> deleteHomework(@Path("id") int id);

    /**
     * A GET and a POST share homework/{id}/views: this one reads who viewed the homework, and
     * setHomeworkViewed below records a view.
     */
    @GET("homework/{id}/views")
    Call<Model.HomeworkViewsResult> getHomeworkViews(@Path("id") int homeworkId);

    /**
     * student_id is the only body field; the homework id is in the path.
     */
    @FormUrlEncoded
    @POST("homework/{id}/views")
    Call<Model.SetHomeworkViewedResult> setHomeworkViewed(@Path("id") int homeworkId, @Field("student_id") int studentId);

    /**
     * Each map entry becomes a part named by its key, carrying the caller's RequestBody with no
     * Gson conversion. A null map value throws IllegalArgumentException, while a null photo part
     * is simply left out.
     */
    @Multipart
    @POST("homework")
    Call<Model.CreateHomeWorkResult> createHomework(@retrofit2.http.PartMap Map<String, okhttp3.RequestBody> fields, @Part MultipartBody.Part photo);

    /** The caller hands the fields twice: in the map and one by one (sent in the query). */
    @Multipart
    @POST("homework/{id}")
    Call<Model.CreateHomeWorkResult> updateHomework(@Path("id") int id, @retrofit2.http.PartMap Map<String, okhttp3.RequestBody> fields,
            @Query("fk_int_class_id") int classId, @Query("fk_int_division_id") int divisionId,
            @Query("date_homework_date") String homeworkDate, @Query("date_homework_submit_date") String submitDate,
            @Query("fk_int_subject_id") int subjectId, @Query("text_homework_description") String description,
            @Query("int_homework_created_by") String createdBy, @Part MultipartBody.Part photo);

    /**
     * It has the same shape as createHomework: named RequestBody parts from the map plus one
     * optional attachment.
     */
    @Multipart
    @POST("homework/answers")
    Call<Model.CreateHomeWorkResult> submitHomework(@retrofit2.http.PartMap Map<String, okhttp3.RequestBody> fields, @Part MultipartBody.Part attachment);

    // Fees, online admission and the principal's dashboard
    @GET("fees")
    Call<Model.StudentFeesResult> getStudentFees(@Query("student_id") int studentId);

    /**
     * The reply's orderID is read by that exact camel-case key, next to a status string.
     */
    @FormUrlEncoded
    @POST("fees/orders")
    Call<Model.GenerateOrderIDResult> generateOrderID(@Field("name") String name, @Field("description") String description);

    /**
     * The reply lists classes and categories under those two keys, not under data.
     */
    @GET("admission/classes")
    Call<Model.GetClassResult> getClassList();

    /**
     * Every String and int part here passes through the Gson converter, so text arrives as a
     * quoted JSON string. The five photo and certificate parts are pre-built, and each one is
     * skipped when null.
     */
    @Multipart
    @POST("admissions")
    Call<Model.SubmitResult> submitData(@Part("name") String name, @Part("dob") String dob, @Part("category_id") int categoryId,
            @Part("guardian_type") int guardianType, @Part("status") int status, @Part("blood_group") String bloodGroup,
            @Part("religion") String religion, @Part("class_id") int classId, @Part("caste") String caste,
            @Part("aadhar") String aadhar, @Part("mobile") String mobile, @Part("gender") String gender,
            @Part("height") String height, @Part("weight") String weight, @Part("temporary_address") String temporaryAddress,
            @Part("description") String description, @Part("income") String income,
            @Part("permanent_address") String permanentAddress, @Part("father_name") String fatherName,
            @Part("father_occupation") String fatherOccupation, @Part("father_mobile") String fatherMobile,
            @Part("mother_name") String motherName, @Part("mother_occupation") String motherOccupation,
            @Part("mother_mobile") String motherMobile, @Part("guardian_name") String guardianName,
            @Part("guardian_occupation") String guardianOccupation, @Part("guardian_email") String guardianEmail,
            @Part("guardian_mobile") String guardianMobile, @Part("relation") String relation,
            @Part("guardian_address") String guardianAddress, @Part("previous_school") String previousSchool,
            @Part("tc_number") String tcNumber, @Part("tc_date") String tcDate, @Part MultipartBody.Part photo,
            @Part MultipartBody.Part fatherPhoto, @Part MultipartBody.Part motherPhoto,
            @Part MultipartBody.Part guardianPhoto, @Part MultipartBody.Part certificate);

    /**
     * PrincipalHomeFragment reads this call, filling one list from data and another from
     * birthdays.
     */
    @GET("principal/dashboard")
    Call<Model.DashboardResult> getDashboard();

    // Teachers, ID cards, timetable, feedback and school pages (a child's teachers: the chat's route above)
    @GET("students/{id}/teachers")
    Call<Model.TeacherListResult> getTeacherList(@Path("id") int studentId);

    @GET("teacher/details")
    Call<Model.TeacherDetailsResult> getTeacherDetails();

    @GET("timetable")
    Call<Model.GetStudentTimetableResult> getStudentTimeTable(@Query("class_id") int classId, @Query("division_id") int divisionId);

    /**
     * Feedback pages use the generic Paginated wrapper, typed with FeedbackModel.
     */
    @GET("feedbacks")
    Call<Model.ParentFeedbacksResult> getParentFeedBacks(@Query("page") int page);

    @FormUrlEncoded
    @POST("feedbacks")
    Call<Model.SendFeedBackResult> sendParentFeedback(@Field("student_id") int studentId, @Field("teacher_id") int teacherId,
                                                      @Field("feedback") String feedback);

    /**
     * A POST whose only parameter is the feedback id in the path.
     */
    @POST("feedbacks/{id}/read")
    Call<Model.ChangeReadStatusFeedBack> ChangeReadStatusFeedBack(@Path("id") int feedbackId);

    @GET("gallery")
    Call<Model.GalleryResult> getGalleyImages();

    /**
     * Retrofit URL-encodes the slug into the path, and a null slug throws
     * IllegalArgumentException.
     */
    @GET("policies/{slug}")
    Call<Model.GetPrivacyPolicyResult> getPrivacyPolicy(@Path("slug") String slug);

    // Assessments and test papers: a teacher's assessments and their answers, a class's assessments and a student's
    // answer (its file's key for the bucket upload); a child's and a teacher's test papers, a class's subjects
    @GET("teacher/assessments")
    Call<Model.GetAssessmentResult> getTeacherAssessment();

    /**
     * The attachment is sent as a String field in a form body, not as a file part.
     */
    @FormUrlEncoded
    @POST("teacher/assessments")
    Call<Model.SubmitAssessment> createAssessment(@Field("teacher_subject_id") int teacherSubjectId,
                                                  @Field("vchr_assessment_title") String title,
                                                  @Field("vchr_assessment_attachment") String attachment,
                                                  @Field("int_exam_total_mark") String totalMark,
                                                  @Field("date_start_date") String startDate, @Field("date_end_date") String endDate);

    @GET("assessments/{id}/answers")
    Call<Model.AssessmentAnswersResult> getAssessmentAnswers(@Path("id") int assessmentId);

    @GET("assessments")
    Call<Model.GetAllAssessment> getAllAssessment(@Query("class_id") int classId, @Query("division_id") int divisionId);

    /**
     * The key arrives as a bare string under data.
     */
    @GET("stream-key")
    Call<Model.GetStreamKeyResult> generateStreamKey();

    @FormUrlEncoded
    @POST("assessments/{id}/answers")
    Call<Model.SubmitAssessment> submitAssessment(@Path("id") int assessmentId, @Field("student_id") int studentId,
                                                  @Field("vchr_assessment_answer") String attachmentUrl);

    /**
     * Student and teacher test papers share TestPaperResult, paged by the page query.
     */
    @GET("student/{student_id}/test-papers")
    Call<Model.TestPaperResult> getTestPapersStudent(@Path("student_id") int studentId, @Query("page") int page);

    @GET("teacher/test-papers")
    Call<Model.TestPaperResult> getTestPapersTeacher(@Query("page") int page);

    /**
     * As in saveOnlineExam, a null id leaves the id field out. teacher_subject_id is also an
     * Integer and is likewise omitted when null.
     */
    @FormUrlEncoded
    @POST("teacher/test-papers")
    Call<Model.SubmitAssessment> saveTestPaper(@Field("id") Integer id, @Field("teacher_subject_id") Integer teacherSubjectId,
                                               @Field("date_testpaper_date") String date,
                                               @Field("text_testpaper_description") String description);

    @DELETE("teacher/test-papers/{id}")
    Call<Model.DeleteResult> deleteTestPaper(@Path("id") int id);

    /**
     * Reuses SubjectModel, the type the teacher's subject list also fills.
     */
    @GET("class-subjects")
    Call<Model.GetSubjectsResult> getClassSubjects(@Query("class_id") int classId, @Query("division_id") int divisionId);

    // E-learning: a subject's classes by page (a teacher's, or a child's with those set for its whole class), a class
    // scheduled with an outside stream key, a class marked viewed by a child; a child's e-learning home
    @GET("subjects/{id}/online-classes")
    Call<Model.GetSubjectOnlineClassResult> getSubjectOnlineClasses(@Path("id") int teacherSubjectId, @Query("student_id") int studentId,
                                                                    @Query("page") int page);

    /**
     * Same route as the method above but with no student_id in the query; both read the same
     * PaginatedOnlineClassModel.
     */
    @GET("subjects/{id}/online-classes")
    Call<Model.GetSubjectOnlineClassResult> getTeacherSubjectOnlineClasses(@Path("id") int teacherSubjectId, @Query("page") int page);

    /**
     * Posts to the same online-classes route as createOnlineClass, but sends neither is_adaptive
     * nor is_published.
     */
    @FormUrlEncoded
    @POST("online-classes")
    Call<Model.CreateOnlineClassResult> createOnlineClassAdmin(@Field("teacher_subject_id") int teacherSubjectId,
            @Field("class_division_id") int divisionOrClassId, @Field("link") String link, @Field("stime") String stime,
            @Field("etime") String etime, @Field("topic") String topic, @Field("description") String description,
            @Field("stream_key") String streamKey, @Field("video_type") String videoType, @Field("target_type") int isClasswise);

    /**
     * Reuses the empty SetHomeworkViewedResult, so nothing is read from the reply body.
     */
    @FormUrlEncoded
    @POST("online-classes/{id}/viewed")
    Call<Model.SetHomeworkViewedResult> setOnlineClassViewed(@Path("id") int id, @Field("student_id") int studentId);

    /**
     * The reply's three lists come under subjects, todays_classes and schedule.
     */
    @GET("student/elearn")
    Call<Model.StudentELearnResult> getStudentELearn(@Query("student_id") int studentId);

    // Feeds: the school's published posts, one's own, all of them for review; likes, who liked, publishing, editing
    @GET("feeds")
    Call<Model.GetFeedResult> getFeeds(@Query("page") int page);

    @GET("feeds/mine")
    Call<Model.GetMyFeed> getMyFeeds(@Query("page") int page);

    /**
     * feeds and feeds/all both fill GetFeedResult, and getMyFeeds uses GetMyFeed, a subclass with
     * the same fields.
     */
    @GET("feeds/all")
    Call<Model.GetFeedResult> getAllFeeds(@Query("page") int page);

    /**
     * The feed id goes in the path and like_type, user_id and student_id go in the body; all are
     * ints, so all are always sent.
     */
    @FormUrlEncoded
    @POST("feeds/{id}/like")
    Call<Model.UpdateFeedLike> updateFeedLike(@Field("like_type") int likeType, @Field("user_id") int userId,
                                              @Field("student_id") int studentId, @Path("id") int feedId);

    /**
     * Liked users are parsed as FeedsModel entries, the same type the feeds use.
     */
    @GET("feeds/{id}/likes")
    Call<Model.GetFeedLikedUsers> getFeedLikedUsers(@Path("id") int feedId);

    /**
     * status is the only body field. UpdateStatus has no fields, so the reply body is not read
     * into anything.
     */
    @FormUrlEncoded
    @POST("feeds/{id}/status")
    Call<Model.UpdateStatus> updateStatus(@Path("id") int feedId, @Field("status") int status);

    @FormUrlEncoded
    @POST("feeds/{id}")
    Call<Model.UpdatePost> updatePost(@Path("id") int feedId, @Field("vchr_feed_content") String description,
                                      @Field("int_published_status") int publishStatus);

    @DELETE("feeds/{id}")
    Call<Model.DeleteFeed> deletefeed(@Path("id") int feedId);

    /**
     * Being nested in an interface, Model and its classes are implicitly public and static, so
     * Gson can build them through their implicit no-argument constructors. Fields map to JSON keys
     * by exact name, so renaming a field stops that key from being parsed, and a class with no
     * fields accepts any body.
     */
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

        /**
         * The bus location is read from a root object, not from data.
         */
        public static class GetBusLocationResult {
            public com.valvirix.sactin.BusTrack.VehicleData root;
        }

        public static class StudentsInARouteResult {
            public ArrayList<StudentModel> data;
        }

        public static class GetBookListResult {
            public PaginatedBookIssueModel data;
        }

        public static class GetLibraryBooks {
            public PaginatedLibraryBookModel data;
        }

        public static class GetMemberIssuedResult {
            public ArrayList<BookIssueModel> data;
        }

        public static class GetLibraryMembers {
            public PaginatedLibraryMemberModel data;
        }

        public static class IssueBookResult {
            public boolean success;
            public String message;
        }

        public static class GetVisitorsResult {
            public ArrayList<VisitorModel> data;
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
            /**
             * Gson resolves Paginated<TeacherModel> from the field's declared type, so each
             * element of data is parsed as a TeacherModel.
             */
            public Paginated<TeacherModel> data;
        }

        public static class GetStudentsResult {
            public boolean success;
            public Paginated<StudentModel> data;
        }

        public static class TeachersResult {
            public ArrayList<TeacherModel> data;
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

        public static class CreateEDiaryResult {
            public boolean success;
            public String message;
        }

        public static class DeleteResult {
            public boolean success;
            public String message;
        }

        public static class GetOnlineClassResult {
            public ArrayList<OnlineClassModel> data;
        }

        /**
         * id is read back with the message and stays 0 if the reply has no id key.
         */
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

        /**
         * The outcome is a boolean named status rather than success.
         */
        public static class CreateAnswerResult {
            public boolean status;
            public String message;
            public QuestionModel data;
        }

        public static class TempExamResult {
            public ArrayList<TempExamModel> data;
        }

        public static class GetConferenceRoomResult {
            public boolean success;
            public com.valvirix.sactin.Conference.ConferenceModel conference;
            public String message;
        }

        public static class VoiceUsersResult {
            public ArrayList<com.valvirix.sactin.VoiceMessage.ListItemModel> data;
        }

        /**
         * An empty result class makes Gson skip every key of the reply.
         */
        public static class SendVoiceResult {
        }

        public static class GetQuizListStudent {
            public ArrayList<com.valvirix.sactin.Quiz.QuizModel> data;
        }

        public static class GetQuizQuestionListResult {
            public ArrayList<com.valvirix.sactin.Quiz.QuizQuestionModel> data;
        }

        public static class StartQuizResult {
        }

        public static class UpdateQuizMarkResult {
        }

        public static class GetQuizListTeacher {
            public boolean success;
            public com.valvirix.sactin.Quiz.PaginatedQuizModel data;
        }

        public static class CreateQuizResult {
            public boolean success;
            public String message;
        }

        public static class DeleteQuizList {
            public String status;
            public String message;
        }

        public static class GetClassDivisionResult {
            public List<com.valvirix.sactin.Homework.Admin.ClassDivisionModel> data;
        }

        public static class HomeWorkResult {
            public ArrayList<com.valvirix.sactin.Homework.HomeWorkModel> data;

            /**
             * Returns the field itself, not a copy, so changes made through it affect this result
             * object.
             */
            public ArrayList<com.valvirix.sactin.Homework.HomeWorkModel> getData() {
                return data;
            }
        }

        public static class DeleteHomeWorkResult {
            public String message;

            public String getMessage() {
                return message;
            }
        }

        public static class HomeworkViewsResult {
            public ArrayList<com.valvirix.sactin.Homework.ViewedByModel> data;
        }

        public static class CreateHomeWorkResult {
            public String message;
        }

        public static class SetHomeworkViewedResult {
        }

        public static class StudentFeesResult {
            public ArrayList<com.valvirix.sactin.Fees.FeesModel> data;
        }

        public static class GenerateOrderIDResult {
            public String status;
            public String orderID;
        }

        public static class GetClassResult {
            public ArrayList<ClassModel> classes;
            public ArrayList<com.valvirix.sactin.OnlineAdmission.StudentCategoryModel> categories;
        }

        public static class SubmitResult {
            public String message;
        }

        /**
         * A missing data or birthdays key leaves that list null.
         */
        public static class DashboardResult {
            public ArrayList<com.valvirix.sactin.Admin.DashboardModel> data;
            public ArrayList<com.valvirix.sactin.Admin.BirthdayModel> birthdays;
        }

        /**
         * Adds no fields, so it reads exactly the data list of TeachersResult.
         */
        public static class TeacherListResult extends TeachersResult {
        }

        public static class TeacherDetailsResult {
            public TeacherModel data;
        }

        public static class GetStudentTimetableResult {
            public ArrayList<com.valvirix.sactin.Timetable.TimeTableModel> data;
        }

        public static class ParentFeedbacksResult {
            public boolean success;
            public Paginated<com.valvirix.sactin.Feedback.FeedbackModel> data;
        }

        public static class SendFeedBackResult {
            public String status;
        }

        public static class ChangeReadStatusFeedBack {
        }

        public static class GalleryResult {
            public ArrayList<com.valvirix.sactin.School.GalleryModel> data;
        }

        public static class GetPrivacyPolicyResult {
            public boolean success;
            public com.valvirix.sactin.School.PrivacyPolicyModel data;
        }

        public static class GetAssessmentResult {
            public ArrayList<com.valvirix.sactin.Assessment.AssessmentModel> data;
        }

        public static class GetAllAssessment {
            public ArrayList<com.valvirix.sactin.Assessment.AssessmentModel> data;
        }

        public static class AssessmentAnswersResult {
            public ArrayList<com.valvirix.sactin.Assessment.AssessmentAnswerModel> data;
        }

        public static class SubmitAssessment {
            public boolean success;
            public String message;
        }

        public static class GetStreamKeyResult {
            public String data;
        }

        public static class TestPaperResult {
            public boolean success;
            public com.valvirix.sactin.TestPaper.PaginatedTestPaperModel data;
        }

        public static class GetSubjectsResult {
            public ArrayList<SubjectModel> data;
        }

        public static class GetSubjectOnlineClassResult {
            public boolean success;
            public com.valvirix.sactin.eLearn.PaginatedOnlineClassModel data;
        }

        public static class StudentELearnResult {
            public ArrayList<SubjectModel> subjects;
            public ArrayList<OnlineClassModel> todays_classes;
            public ArrayList<com.valvirix.sactin.eLearn.student.OnlineScheduleModel> schedule;
        }

        public static class GetFeedResult {
            public boolean success;
            public Paginated<com.valvirix.sactin.Feeds.FeedsModel> data;
        }

        /**
         * Adds no fields; it gives getMyFeeds its own result type with the parent's success and
         * data.
         */
        public static class GetMyFeed extends GetFeedResult {
        }

        public static class GetFeedLikedUsers {
            public boolean success;
            public ArrayList<com.valvirix.sactin.Feeds.FeedsModel> data;
        }

        public static class UpdateFeedLike {
        }

        public static class UpdateStatus {
        }

        public static class UpdatePost {
        }

        public static class DeleteFeed {
        }
    }
}
