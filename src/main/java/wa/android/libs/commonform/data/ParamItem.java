package wa.android.libs.commonform.data;

import java.io.Serializable;

/**
 * One parameter of a function or request: an id and its value.
 */
public class ParamItem implements Serializable {
    private static final long serialVersionUID = 1L;
    private String id;
    private String value;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }
}
