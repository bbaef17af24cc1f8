package com.xiaomi.d.aclient.share.entity;

/**
 * One implementation per share platform. The kind of content comes from ShareContent; shareWay
 * selects the destination within the platform.
 */
public interface IShareExecutor {

    /**
     * share the content to the given target
     *
     * @param shareContent the content to share
     * @param shareWay     the share target type, passed on to the executor
     */
    void share(ShareContent shareContent, int shareWay);

}
