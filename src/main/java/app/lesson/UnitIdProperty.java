/*
 * An event parameter that carries a unit id under the key unit_id.
 */
package app.lesson;

public class UnitIdProperty extends EventParam {

    public UnitIdProperty(String unitId) {
        super("unit_id", unitId);
    }
}
