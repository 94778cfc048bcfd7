/*
 * Updates the download counter text on the UI thread; count 12, for example, shows 已下载：12张.
 */
package app.callback;

public class DownloadProgressTask implements Runnable{
    public final DownloadCallback callback;
    public final int count;
    public DownloadProgressTask(DownloadCallback callback,int count){
        this.callback = callback;
        this.count = count;
    }
    @Override
    public void run(){
        // count comes from DownloadUtil's onDownload through DownloadCallback and is shown as
        // given.
        callback.confirmListener.clickListener.activity.downloadText.setText(
                new StringBuilder()
                        .append("已下载：")
                        .append(count)
                        .append("张")
                        .toString()
        );
    }
}
