/*
 * Retrofit interface whose calls return Observables. APIManager creates the implementation from
 * its adapters, and a request goes out only when the returned Observable is subscribed.
 */
package com.liulishuo.block.cms.api;

import com.liulishuo.block.cms.model.Course;
import com.liulishuo.block.cms.model.TmodelList;

import app.lesson.UserCourseResponse;

import retrofit.http.GET;
import retrofit.http.POST;
import retrofit.http.Path;
import retrofit.http.Query;
import rx.Observable;

/**
 * The course content service. The user-course call needs the authenticated service
 * (APIManager.getService(APIService.class, true)).
 */
public interface APIService {
    /**
     * filter is sent in the query string exactly as given; its format is up to the caller.
     */
    @GET("/courses")
    Observable<TmodelList<Course>> getCoursesObservable(@Query("filter") String filter);

    /**
     * The course with its units, lessons and acts.
     */
    @GET("/courses/{id}")
    Observable<Course> getCourseObservable(@Path("id") String courseId, @Query("fields") String fields);

    /**
     * Creates the user's progress record for the course, or returns the existing one.
     */
    @POST("/user_courses/{courseId}")
    Observable<UserCourseResponse> postUserCourseObservable(@Path("courseId") String courseId);
}
