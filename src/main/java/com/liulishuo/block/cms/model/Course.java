/*
 * A Serializable course tree down to its units, with lookups by position and by id. Both lookups
 * read the units list directly, so it must be set before either one is used.
 */
package com.liulishuo.block.cms.model;

import java.io.Serializable;
import java.util.List;

/**
 * A course with its units, as the server sends it. needUpdate is set locally when the server
 * holds a newer version.
 */
public class Course implements Serializable {
    private static final long serialVersionUID = 1L;
    private String id;
    private String title;
    private int version;
    private List<Unit> units;
    private boolean needUpdate;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public int getVersion() {
        return version;
    }

    public List<Unit> getUnits() {
        return units;
    }

    public void setUnits(List<Unit> units) {
        this.units = units;
    }

    /**
     * Throws IndexOutOfBoundsException for any position outside 0 to size minus 1.
     */
    public Unit getUnit(int position) {
        return units.get(position);
    }

    /**
     * Null when no unit has this id.
     */
    public Unit getUnit(String unitId) {
        // A linear scan where the first match wins. Ids are compared by calling equals on each
        // unit's id, so every unit needs a non-null id.
        for (Unit unit : units) {
            if (unit.getId().equals(unitId)) {
                return unit;
            }
        }
        return null;
    }

    public boolean isNeedUpdate() {
        return needUpdate;
    }

    public void setNeedUpdate(boolean needUpdate) {
        this.needUpdate = needUpdate;
    }
}
