package common.entity;

import java.io.Serializable;

/**
 * Base of the app's JSON and DB entities. It declares no instance field, so nothing of it leaks into
 * Gson bodies or DB columns.
 */
public class BaseEntity implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * Called by BaseEntityDao before a row is saved: copy non-column state into column fields.
     */
    public void serializable() {
    }

    /**
     * Called by BaseEntityDao after a row is loaded: rebuild non-column state from column fields.
     */
    public void unSerializable() {
    }
}
