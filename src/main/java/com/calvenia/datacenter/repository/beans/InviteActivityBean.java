package com.calvenia.datacenter.repository.beans;

import java.util.List;

/**
 * The invite activity as shown: one content per targeted plan that exists, with the plan's name.
 */
public class InviteActivityBean {
    public boolean status;
    public List<ContentBean> contents;

    public static class ContentBean {
        public String name;
        public String desc;
    }
}
