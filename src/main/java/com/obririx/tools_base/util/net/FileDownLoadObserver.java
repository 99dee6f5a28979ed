package com.obririx.tools_base.util.net;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;
import okhttp3.ResponseBody;

/**
 * Observer of a file download. saveFile runs on the worker thread and reports progress there;
 * onDownLoadSuccess and onDownLoadFail run wherever the chain delivers its result.
 */
public abstract class FileDownLoadObserver<T> implements Observer<T> {

    private Disposable disposable;
    private volatile boolean isStopped = false;

    @Override
    public void onSubscribe(Disposable d) {
        disposable = d;
    }

    @Override
    public void onNext(T t) {
        onDownLoadSuccess(t);
    }

    @Override
    public void onError(Throwable e) {
        onDownLoadFail(e);
    }

    @Override
    public void onComplete() {
    }

    /**
     * Streams the body into target. Progress (0-100) is reported each time the whole percentage
     * changes; a body of unknown length reports none.
     *
     * @throws IOException on a read or write failure, or when stopDownload was called
     */
    public File saveFile(ResponseBody body, File target) throws IOException {
        long total = body.contentLength();
        long written = 0;
        int lastProgress = -1;
        try (InputStream inputStream = body.byteStream();
             FileOutputStream outputStream = new FileOutputStream(target)) {
            byte[] buffer = new byte[8192];
            int length;
            while ((length = inputStream.read(buffer)) != -1) {
                if (isStopped) {
                    throw new IOException("Download stopped");
                }
                outputStream.write(buffer, 0, length);
                written += length;
                if (total > 0) {
                    int progress = (int) (written * 100 / total);
                    if (progress != lastProgress) {
                        lastProgress = progress;
                        onProgress(progress, total);
                    }
                }
            }
            outputStream.flush();
        } finally {
            body.close();
        }
        return target;
    }

    /**
     * Stops the copy in saveFile and cancels the request. No callback follows.
     */
    public void stopDownload() {
        isStopped = true;
        if (disposable != null && !disposable.isDisposed()) {
            disposable.dispose();
        }
    }

    public abstract void onDownLoadSuccess(T t);

    public abstract void onDownLoadFail(Throwable e);

    public abstract void onProgress(int progress, long total);
}
