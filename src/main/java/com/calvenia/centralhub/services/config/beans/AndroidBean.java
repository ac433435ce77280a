/*
 * Holds an app-update description (version, mandatory flag, download URLs, text, browser flag)
 * that can be parsed from JSON, passed between Android components as a Parcelable, and compared by
 * value. The private Parcel constructor and writeToParcel must keep the same field order, because
 * a Parcel is read back strictly in the order it was written. isValidFromGson is the check that
 * decides whether a parsed instance is usable.
 */
package com.calvenia.centralhub.services.config.beans;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import androidx.annotation.Keep;
import androidx.annotation.NonNull;
import androidx.core.os.ParcelCompat;

import com.calvenia.core.IGsonValidator;

import java.util.Objects;

import java.util.ArrayList;
import java.util.List;

@Keep
public class AndroidBean implements Parcelable, IGsonValidator {
    public AndroidBean() {
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them; reordering either side shifts
     * every later value.
     */
    private AndroidBean(Parcel in) {
        versionCode = in.readInt();
        versionName = in.readString();
        must = in.readInt() != 0;
        // ParcelCompat.readList fills an existing list, so a fresh ArrayList is created first; the
        // bean read from a Parcel therefore never has a null list, even if the written one was
        // null.
        downloadUrls = new ArrayList<>();
        ParcelCompat.readList(in, downloadUrls, String.class.getClassLoader(), String.class);
        content = in.readString();
        // Booleans travel as ints written by ParcelCompat.writeBoolean, so any non-zero int reads
        // back as true.
        openByBrowser = in.readInt() != 0;
    }

    /**
     * Required by the Parcelable contract so the framework can rebuild instances and arrays of
     * them from a Parcel.
     */
    public static final Creator<AndroidBean> CREATOR = new Creator<AndroidBean>() {
        @NonNull
        @Override
        public AndroidBean createFromParcel(Parcel in) {
            return new AndroidBean(in);
        }

        @NonNull
        @Override
        public AndroidBean[] newArray(int size) {
            return new AndroidBean[size];
        }
    };

    private int versionCode;
    private String versionName;
    private boolean must;
    private List<String> downloadUrls;
    private String content;
    private boolean openByBrowser;

    public String getContent() {
        return content;
    }

    public List<String> getDownloadUrls() {
        return downloadUrls;
    }

    public boolean getMust() {
        return must;
    }

    public int getVersionCode() {
        return versionCode;
    }

    public String getVersionName() {
        return versionName;
    }

    public boolean isOpenByBrowser() {
        return openByBrowser;
    }


    public void setContent(String content) {
        this.content = content;
    }

    public void setDownloadUrls(List<String> downloadUrls) {
        this.downloadUrls = downloadUrls;
    }

    public void setMust(boolean must) {
        this.must = must;
    }

    public void setOpenByBrowser(boolean openByBrowser) {
        this.openByBrowser = openByBrowser;
    }

    public void setVersionCode(int versionCode) {
        this.versionCode = versionCode;
    }

    public void setVersionName(String versionName) {
        this.versionName = versionName;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(@NonNull Parcel dest, int flags) {
        dest.writeInt(this.versionCode);
        dest.writeString(this.versionName);
        ParcelCompat.writeBoolean(dest, this.must);
        dest.writeList(this.downloadUrls);
        dest.writeString(this.content);
        ParcelCompat.writeBoolean(dest, this.openByBrowser);
    }

    /**
     * Accepts a parsed bean only when versionCode is positive and versionName is non-empty; for
     * example code 12 with name "1.2" passes, while code 0 or a null name fails.
     */
    @Override
    public boolean isValidFromGson() {
        return (versionCode > 0) && !TextUtils.isEmpty(versionName);
    }

    @NonNull
    @Override
    public String toString() {
        return "AndroidBean{" +
                "versionCode=" + versionCode +
                ", versionName='" + versionName + '\'' +
                ", must=" + must +
                ", downloadUrls=" + downloadUrls +
                ", content='" + content + '\'' +
                ", openByBrowser=" + openByBrowser +
                '}';
    }

    /**
     * Compares all six fields, with Objects.equals covering null name, content and list; the
     * exact-class check means subclasses never equal an AndroidBean.
     */
    @Override
    public boolean equals(Object o) {
        if (o != null && getClass() == o.getClass()) {
            AndroidBean that = (AndroidBean) o;
            return versionCode == that.versionCode && must == that.must && openByBrowser == that.openByBrowser && Objects.equals(versionName, that.versionName) && Objects.equals(downloadUrls, that.downloadUrls) && Objects.equals(content, that.content);
        }
        return false;
    }

    @Override
    public int hashCode() {
        // Hashes the same six fields that equals compares, so equal beans always hash alike.
        return Objects.hash(versionCode, versionName, must, downloadUrls, content, openByBrowser);
    }
}
