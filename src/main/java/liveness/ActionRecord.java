package liveness;

/**
 * One liveness sample: the action code (VerifyStatus.ALIVE_DETECT_TYPE_ENUM) and the value measured for it.
 */
public class ActionRecord {

    private final int type;
    /**
     * Boxed, so it may be null, and toString then prints null.
     */
    private final Float value;

    public ActionRecord(int type, Float value) {
        this.type = type;
        this.value = value;
    }

    public int getType() {
        return type;
    }

    public Float getValue() {
        return value;
    }

    @Override
    public String toString() {
        return "ActionRecord{type=" + type + ", value=" + value + "}";
    }
}
