/*
 * Progress of one unit with an observable step. Gson fills unitId and step through the no-argument
 * constructor. The subject is created lazily, so it starts from whatever step was restored.
 */
package com.liulishuo.block.cms.model;

import rx.Observable;
import rx.subjects.BehaviorSubject;

/**
 * The learner's progress in one unit: step is how many of its lessons are unlocked beyond the
 * first.
 */
public class UserUnit {
    private String unitId;
    private int step;
    /** Created on first use; Gson leaves transient fields null. */
    private transient BehaviorSubject<Integer> stepSubject;

    public UserUnit() {
    }

    public UserUnit(String unitId) {
        this.unitId = unitId;
    }

    public String getUnitId() {
        return unitId;
    }

    public int getStep() {
        return step;
    }

    public void setStep(int step) {
        // The field is set before emitting, so a subscriber that calls getStep sees the new value.
        this.step = step;
        stepSubject().onNext(step);
    }

    /**
     * Emits the current step, then each change.
     */
    public Observable<Integer> getStepObservable() {
        return stepSubject().asObservable();
    }

    private synchronized BehaviorSubject<Integer> stepSubject() {
        if (stepSubject == null) {
            stepSubject = BehaviorSubject.create(step);
        }
        return stepSubject;
    }
}
