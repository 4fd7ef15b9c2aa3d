/*
 * A plain holder for one launchable application. Whoever fills and reads it gives its fields their
 * meaning; nothing here checks them.
 */
package wa.android.uniteentrance.data;

/**
 * An application a function opens: its package (or URL), name, whether it is part of this app,
 * the page it loads and that page's description.
 */
public class AppItemVO {
    private String pakagename;
    private String name;
    /**
     * Defaults to false until setInternalApp is called.
     */
    private boolean internalApp;
    private String loadurl;
    private String firstPageDesc;

    public String getPakagename() {
        return pakagename;
    }

    public void setPakagename(String pakagename) {
        this.pakagename = pakagename;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public boolean isInternalApp() {
        return internalApp;
    }

    public void setInternalApp(boolean internalApp) {
        this.internalApp = internalApp;
    }

    public String getLoadurl() {
        return loadurl;
    }

    public void setLoadurl(String loadurl) {
        this.loadurl = loadurl;
    }

    public String getFirstPageDesc() {
        return firstPageDesc;
    }

    public void setFirstPageDesc(String firstPageDesc) {
        this.firstPageDesc = firstPageDesc;
    }
}
