/*
 * Passes WebView load progress (0 to 100) to the listener before the default handling runs. The
 * listener must be non-null, or every progress update throws.
 */
package app.api;

import android.webkit.WebChromeClient;
import android.webkit.WebView;

public class ProgressChromeClient extends WebChromeClient {
    public ProgressListener listener;
    public ProgressChromeClient(ProgressListener listener){
        this.listener = listener;
    }
    @Override
    public void onProgressChanged(WebView view, int newProgress) {
        listener.onProgress(newProgress);
        super.onProgressChanged(view, newProgress);
    }

    public interface ProgressListener{
        void onProgress(int newProgress);
    }
}
