package cn.tellevel.qysdk.bean;

/**
 * 插件信息: one plugin description read from the qy_plugin assets.
 */
public class PluginBean {
    // Empty by default: the manager keeps an unfilled placeholder at index 0 and compares its name.
    private String plugin_name = "";
    /**
     * Every field starts as "" rather than null, so a name can be compared or length-tested
     * without a null check. Only a setter passing null changes that.
     */
    private String lifecycle_c_name = "";
    private String sdk_c_name = "";
    private String version = "";
    private String description = "";
    private String expand = "";

    public String getPlugin_name() {
        return plugin_name;
    }

    public void setPlugin_name(String plugin_name) {
        this.plugin_name = plugin_name;
    }

    /**
     * The two class names are plain text here. This class neither loads nor checks them.
     */
    public String getLifecycle_c_name() {
        return lifecycle_c_name;
    }

    public void setLifecycle_c_name(String lifecycle_c_name) {
        this.lifecycle_c_name = lifecycle_c_name;
    }

    public String getSdk_c_name() {
        return sdk_c_name;
    }

    public void setSdk_c_name(String sdk_c_name) {
        this.sdk_c_name = sdk_c_name;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getExpand() {
        return expand;
    }

    public void setExpand(String expand) {
        this.expand = expand;
    }
}
