package com.calvenia.datacenter.repository.beans;

import java.util.List;

/**
 * The buy-VIP activity as shown: one content per targeted plan that exists, with the plan's name.
 */
public class BuyVipActivityBean {
    public boolean status;
    public List<ContentBean> contents;

    public static class ContentBean {
        public String name;
        public String desc;
    }
}
