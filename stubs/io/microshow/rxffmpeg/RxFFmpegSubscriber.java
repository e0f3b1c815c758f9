// Stand-in for RxFFmpeg (io.microshow.rxffmpeg.RxFFmpegSubscriber): hears a command's progress, end, error or cancel.
package io.microshow.rxffmpeg;

import org.reactivestreams.Subscription;

import io.reactivex.rxjava3.core.FlowableSubscriber;
import io.reactivex.rxjava3.disposables.Disposable;

public abstract class RxFFmpegSubscriber implements FlowableSubscriber<RxFFmpegProgress>, Disposable {

    private Subscription subscription;
    private boolean disposed;
    private boolean done;

    public abstract void onFinish();

    public abstract void onProgress(int progress, long progressTime);

    public abstract void onCancel();

    public abstract void onError(String message);

    @Override
    public final void onSubscribe(Subscription s) {
        synchronized (this) {
            if (disposed) {
                s.cancel();
                return;
            }
            subscription = s;
        }
        s.request(Long.MAX_VALUE);
    }

    @Override
    public final void onNext(RxFFmpegProgress progress) {
        if (!isDisposed()) {
            onProgress(progress.progress, progress.progressTime);
        }
    }

    @Override
    public final void onError(Throwable t) {
        done = true;
        if (!isDisposed()) {
            onError(t.getMessage() != null ? t.getMessage() : t.toString());
        }
    }

    @Override
    public final void onComplete() {
        done = true;
        if (!isDisposed()) {
            onFinish();
        }
    }

    @Override
    public void dispose() {
        Subscription s;
        synchronized (this) {
            if (disposed) {
                return;
            }
            disposed = true;
            s = subscription;
        }
        if (s != null) {
            s.cancel();
            if (!done) {
                onCancel();
            }
        }
    }

    @Override
    public synchronized boolean isDisposed() {
        return disposed;
    }
}
