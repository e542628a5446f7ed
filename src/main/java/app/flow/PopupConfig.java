/*
 * Gson-mapped popup setting with an id and two flags. The public no-arg constructor lets the field
 * initializer apply, so enable stays true when the JSON omits it.
 */
package app.flow;

import com.google.gson.annotations.SerializedName;

public final class PopupConfig {

    @SerializedName("id")
    private Long id;

    @SerializedName("disableRecreate")
    private boolean disableRecreate;

    @SerializedName("enable")
    private boolean enable = true;

    public PopupConfig() {
    }

    public final Long getId() {
        return id;
    }

    public final void setDisableRecreate(boolean disableRecreate) {
        this.disableRecreate = disableRecreate;
    }

    public final void setEnable(boolean enable) {
        this.enable = enable;
    }

    @Override
    public String toString() {
        // disableRecreate is left out of this text.
        return "{id:" + this.id + ",enable:" + this.enable + "}";
    }
}
