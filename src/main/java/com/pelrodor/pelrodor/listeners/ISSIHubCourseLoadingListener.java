package com.pelrodor.pelrodor.listeners;

import com.pelrodor.pelrodor.model.SSIHubCourse;

import java.util.List;

/**
 * Listener for loading the available SSI Hub courses.
 */
public interface ISSIHubCourseLoadingListener {
    void onCourseLoadingStarts();
    void onCourseLoadingFinished(List<SSIHubCourse> _courses);
    /**
     * Carries no reason, so implementers cannot tell why loading failed.
     */
    void onCourseLoadingFailed();
}
