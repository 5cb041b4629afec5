/*
 * Callbacks a certification sync task uses to start an update, report progress maximum and
 * position, and deliver results.
 */
package com.pelrodor.pelrodor.fragments;

import com.pelrodor.pelrodor.model.Certification;

import java.util.ArrayList;

public interface CertificationInterface {
    public void startCertificationUpdate();
    
    public void refreshCertificationList(ArrayList<Certification> _certifications);
    
    public void setProgressMax(int _max);
    
    public void setProgress(int _currentCard);
}
