package stubs.opinion;

import java.io.IOException;
import java.util.Map;

import stubs.StandIn;

/**
 * A plain stand-in for the opinion server (opinion.php) that app.rating.OpinionApi posts to, used
 * by tests: it records the text and package name and answers {"status": …} with the status the
 * test sets ("ok" unless set). A test points OpinionApi.client at it with
 * stubs.HostRedirect("www.store.example", port()).
 */
public class OpinionServerStandIn extends StandIn {
    private String status = "ok";
    private String text;
    private String packageName;

    public OpinionServerStandIn() throws IOException {
    }

    public synchronized void setStatus(String status) {
        this.status = status;
    }

    /** The text last received, or null. */
    public synchronized String text() {
        return text;
    }

    /** The package name last received, or null. */
    public synchronized String packageName() {
        return packageName;
    }

    @Override
    protected String answer(String path, Map<String, String> form) {
        text = form.get("text");
        packageName = form.get("package");
        return json("status", status);
    }
}
