package com.calvenia.datacenter.manager.rule.download;

import android.text.TextUtils;

import com.blankj.utilcode.util.FileIOUtils;
import com.calvenia.centralhub.CentralHub;
import com.calvenia.centralhub.services.ILogger;
import com.calvenia.datacenter.manager.BaseDownloadManager;

import io.reactivex.Single;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;

/**
 * Downloads a rule file. The URL is tried from the API config first, then the last one that
 * worked, then the bundled config; the first that downloads and verifies becomes the rule path.
 */
public abstract class BaseRuleManager extends BaseDownloadManager {
    public Listener listener;
    public String path;

    public BaseRuleManager(String name) {
        super(name);
    }

    public abstract String getLastSuccessRuleUrl();

    public abstract String getConfigRuleUrl();

    public abstract String getCachedRuleUrl();

    public abstract void setLastSuccessRuleUrl(String url);

    public void init() {
        List<String> urls = new ArrayList<>();
        for (String url : new String[]{getCachedRuleUrl(), getLastSuccessRuleUrl(), getConfigRuleUrl()}) {
            if (!TextUtils.isEmpty(url) && !urls.contains(url)) {
                urls.add(url);
            }
        }
        if (urls.isEmpty()) {
            return;
        }
        load(urls, 0).subscribe(result -> {
            path = result[1];
            setLastSuccessRuleUrl(result[0]);
            if (listener != null) {
                listener.onRulePathChanged(path);
            }
        }, e -> CentralHub.get(ILogger.class).error(name, "Load rule failed.", e));
    }

    /**
     * Emits {url, path} of the first of urls from index on that loads.
     */
    public Single<String[]> load(List<String> urls, int index) {
        String url = urls.get(index);
        Single<String[]> single = load(url).map(p -> new String[]{url, p});
        if (index + 1 == urls.size()) {
            return single;
        }
        return single.onErrorResumeNext(e -> load(urls, index + 1));
    }

    /**
     * A rule file passes when it reads as text with at least one non-blank line.
     */
    @Override
    public Single<Boolean> verify(String path) {
        return Single.fromCallable(() -> {
            List<String> lines = FileIOUtils.readFile2List(path, "UTF-8");
            if (lines != null) {
                for (String line : lines) {
                    if (!line.trim().isEmpty()) {
                        return true;
                    }
                }
            }
            return false;
        }).subscribeOn(Schedulers.io());
    }

    public interface Listener {
        void onRulePathChanged(String path);
    }
}
