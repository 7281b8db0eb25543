/*
 * A lazily created singleton holding one Unit reference; setCurrentUnit replaces it, nothing in
 * this class reads it back, and it is not persisted.
 */
package app;

import com.liulishuo.block.cms.model.Unit;

/**
 * The unit the learner opened last, in memory.
 */
public class RecentUnitManager {
    private static RecentUnitManager instance;
    private Unit currentUnit;

    public static synchronized RecentUnitManager getInstance() {
        if (instance == null) {
            instance = new RecentUnitManager();
        }
        return instance;
    }

    public void setCurrentUnit(Unit unit) {
        this.currentUnit = unit;
    }
}
