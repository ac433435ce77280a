/*
 * Serves two unrelated jobs, chosen by which constructor built it. As a SingleOnSubscribe it
 * downloads a url through the IDownloader service, forwards progress to a ProgressCallback, and
 * emits the local file path or the download error. As a Function it takes a list of plan goods and
 * rebuilds the contents of a buy-vip or invite activity bean, pairing each goods item with the
 * content bean at the same index. The fields hold untyped values whose runtime types depend on
 * type, so every cast in subscribe and apply relies on the matching constructor.
 */
package com.calvenia.datacenter.repository;

import com.calvenia.centralhub.CentralHub;
import com.calvenia.centralhub.services.IDownloader;
import com.calvenia.core.utils.UriUtil;
import com.calvenia.datacenter.http.modules.base.trans.shop.beans.PlansBean;
import com.calvenia.datacenter.repository.beans.BuyVipActivityBean;
import com.calvenia.datacenter.repository.beans.InviteActivityBean;
import com.calvenia.vpn.manager.ProgressCallback;

import io.reactivex.SingleEmitter;
import io.reactivex.SingleOnSubscribe;
import io.reactivex.functions.Function;

import java.util.LinkedList;
import java.util.List;

/**
 * Type 0 downloads the file at the given url; type 1 fills the buy-vip contents
 * and any other type fills the invite contents from the plan goods.
 */
public final class ActivityContentLoader implements SingleOnSubscribe, Function {
    /**
     * Set to 0 by the download constructor; apply treats 1 as buy-vip and every other value as
     * invite.
     */
    public final int type;
    public final Object source;
    public final Object target;

    public ActivityContentLoader(CommonRepository repository, String url, ProgressCallback callback) {
        type = 0;
        source = url;
        target = callback;
    }

    public ActivityContentLoader(List contents, Object activityBean, int type) {
        this.type = type;
        source = contents;
        target = activityBean;
    }

    @Override
    public void subscribe(SingleEmitter emitter) {
        String url = (String) source;
        ProgressCallback callback = (ProgressCallback) target;
        IDownloader downloader = CentralHub.getService(IDownloader.class);
        IDownloader.CompletionListener listener = new IDownloader.CompletionListener() {
            @Override
            public final void onDownloadFinished(IDownloader downloader, String filePath) {
                emitter.onSuccess(filePath);
            }

            @Override
            public final void onDownloadFailed(IDownloader downloader, Throwable e) {
                emitter.onError(e);
            }
        };
        // Progress passes through ProgressForwarder, which stops calling the callback once the
        // subscriber has disposed; completion and failure arrive through listener.
        downloader.startDownload(url, UriUtil.getLocalPath(url), 6, new ProgressForwarder(emitter, callback), listener);
    }

    @Override
    public Object apply(Object o) {
        switch (type) {
            case 1: {
                List contentBeans = (List) source;
                BuyVipActivityBean activityBean = (BuyVipActivityBean) target;
                List planGoods = (List) o;

                LinkedList<BuyVipActivityBean.ContentBean> qualified = new LinkedList<>();

                // Loops over planGoods but reads contentBeans at the same index, so contentBeans
                // must be at least as long as planGoods. Example: goods [g0, null, g2] with
                // contents [c0, c1, c2] give two items, (g0 name, c0 desc) and (g2 name, c2 desc);
                // c1 is dropped together with its null goods.
                for (int index = 0, count = planGoods.size(); index < count; ++index) {

                    PlansBean.PlanGoodsBean goodsBean = (PlansBean.PlanGoodsBean) planGoods.get(index);

                    if (goodsBean != null) {

                        // The content comes from the http module's bean type, not from the
                        // repository ContentBean of the same simple name that is built below.
                        com.calvenia.datacenter.http.modules.base.hall.activity.beans.BuyVipActivityBean.ContentBean contentBean =
                            (com.calvenia.datacenter.http.modules.base.hall.activity.beans.BuyVipActivityBean.ContentBean) contentBeans.get(index);

                        BuyVipActivityBean.ContentBean item = new BuyVipActivityBean.ContentBean();

                        item.name = goodsBean.getName();
                        item.desc = contentBean.getDesc();

                        qualified.add(item);
                    }
                }

                // The list is replaced, not appended to, and the same bean passed to the
                // constructor is changed and returned.
                activityBean.contents = qualified;

                return activityBean;
            }
            default: {
                List contentBeans = (List) source;
                InviteActivityBean activityBean = (InviteActivityBean) target;
                List planGoods = (List) o;

                LinkedList<InviteActivityBean.ContentBean> qualified = new LinkedList<>();

                for (int index = 0, count = planGoods.size(); index < count; ++index) {

                    PlansBean.PlanGoodsBean goodsBean = (PlansBean.PlanGoodsBean) planGoods.get(index);

                    if (goodsBean != null) {

                        com.calvenia.datacenter.http.modules.base.hall.activity.beans.InviteActivityBean.ContentBean contentBean =
                            (com.calvenia.datacenter.http.modules.base.hall.activity.beans.InviteActivityBean.ContentBean) contentBeans.get(index);

                        InviteActivityBean.ContentBean item = new InviteActivityBean.ContentBean();

                        item.name = goodsBean.getName();
                        item.desc = contentBean.getDesc();

                        qualified.add(item);
                    }
                }

                activityBean.contents = qualified;

                return activityBean;
            }
        }
    }
}
