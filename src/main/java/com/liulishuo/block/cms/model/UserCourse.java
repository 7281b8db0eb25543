/*
 * Holds course progress that Gson restores from the UserCourse table, plus change streams that
 * live only in memory. setFinishedUnitsCount updates the field and then pushes the new value to
 * subscribers. The subject is seeded from the field when first needed, so the first subscriber
 * sees the stored count. Units are looked up or added under the instance lock.
 */
package com.liulishuo.block.cms.model;

import java.util.ArrayList;
import java.util.List;

import rx.Observable;
import rx.subjects.BehaviorSubject;

/**
 * The learner's progress in a course: how many units are finished, and each unit's step.
 */
public class UserCourse {
    private String courseId;
    private int finishedUnitsCount;
    private List<UserUnit> units;
    /** Created on first use; Gson leaves transient fields null. */
    private transient BehaviorSubject<Integer> countSubject;

    public String getCourseId() {
        return courseId;
    }

    public void setCourseId(String courseId) {
        this.courseId = courseId;
    }

    public int getFinishedUnitsCount() {
        return finishedUnitsCount;
    }

    /**
     * Setting the same value again still emits it to subscribers.
     */
    public void setFinishedUnitsCount(int finishedUnitsCount) {
        this.finishedUnitsCount = finishedUnitsCount;
        countSubject().onNext(finishedUnitsCount);
    }

    /**
     * Emits the current count, then each change.
     */
    public Observable<Integer> getFinishedUnitsCountObservable() {
        return countSubject().asObservable();
    }

    public synchronized List<UserUnit> getUnits() {
        if (units == null) {
            units = new ArrayList<UserUnit>();
        }
        return units;
    }

    /**
     * The progress of this unit; a new one at step 0 is added when there is none yet.
     */
    public synchronized UserUnit getOrCreateUserUnit(String unitId) {
        // getUnits runs first so the list exists before the add below, even for a course restored
        // with no units.
        for (UserUnit unit : getUnits()) {
            // Every stored UserUnit needs a non-null unitId, because the lookup calls equals on
            // it.
            if (unit.getUnitId().equals(unitId)) {
                return unit;
            }
        }
        UserUnit unit = new UserUnit(unitId);
        units.add(unit);
        return unit;
    }

    private synchronized BehaviorSubject<Integer> countSubject() {
        if (countSubject == null) {
            // Seeded with the current field, so a course just parsed by Gson first emits its
            // stored count, not 0.
            countSubject = BehaviorSubject.create(finishedUnitsCount);
        }
        return countSubject;
    }
}
