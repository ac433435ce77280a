/*
 * Robolectric tests that drive the rule managers against a local ApiServer and watch the rule
 * repository's event bus for path-changed events. setUp points the API at the server, resets the
 * downloader and waits for the config fetch before it registers, so nothing posted earlier reaches
 * the queue. The three subscribers feed one shared queue that awaitEvents drains. The tests then
 * read the files the managers' paths name and the URLs that AppProxy records.
 */
package com.calvenia.datacenter.manager.rule.download;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.blankj.utilcode.util.FileIOUtils;
import com.blankj.utilcode.util.Utils;
import com.calvenia.centralhub.CentralHub;
import com.calvenia.centralhub.services.IDownloader;
import com.calvenia.core.utils.I18nUtil;
import com.calvenia.datacenter.event.BlackInRulePathChangedEvent;
import com.calvenia.datacenter.event.InRulePathChangedEvent;
import com.calvenia.datacenter.event.OutRulePathChangedEvent;
import com.calvenia.datacenter.manager.ApiServerManager;
import com.calvenia.datacenter.manager.rule.download.black.BlackInRuleManager;
import com.calvenia.datacenter.proxy.AppProxy;
import com.calvenia.datacenter.repository.CommonRepository;
import com.calvenia.datacenter.repository.RepositoryTask;
import com.calvenia.datacenter.repository.RuleRepository;
import com.calvenia.datacenter.services.download.DownloadTestSupport;
import com.calvenia.stubs.server.ApiServer;
import com.calvenia.vpn.manager.VpnManager;
import com.pulseglow.flow.R;

import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

@RunWith(RobolectricTestRunner.class)
public class RuleManagerTest {
    private ApiServer server;
    private final BlockingQueue<Object> events = new LinkedBlockingQueue<>();

    @Subscribe
    public void onIn(InRulePathChangedEvent event) {
        events.add(event);
    }

    @Subscribe
    public void onOut(OutRulePathChangedEvent event) {
        events.add(event);
    }

    @Subscribe
    public void onBlackIn(BlackInRulePathChangedEvent event) {
        events.add(event);
    }

    /**
     * Returns once at least one event of each given class has been taken, in any order; repeats
     * and other classes are consumed and ignored. For In, Out, BlackIn arriving as Out, Out, In,
     * BlackIn, the set shrinks 3, 2, 2, 1, 0.
     */
    private void awaitEvents(Class... types) throws Exception {
        java.util.Set<Class> left = new java.util.HashSet<>(java.util.Arrays.asList(types));
        while (!left.isEmpty()) {
            left.remove(DownloadTestSupport.await(events).getClass());
        }
    }

    @Before
    public void setUp() throws Exception {
        server = ApiServer.start(0);
        ApiServerManager.setApiServer(server.url());
        DownloadTestSupport.resetDownloader();
        VpnManager.getInstance();
        BlockingQueue<Object> config = new LinkedBlockingQueue<>();
        CommonRepository.fetchConfig().subscribe(config::add, config::add);
        DownloadTestSupport.await(config);
        RuleRepository.getInstance().getEventBus().register(this);
    }

    @After
    public void tearDown() {
        // Unregister before anything else: the bus is reached through getInstance and outlives
        // this test object, so a leftover registration would keep filling a finished test's queue.
        RuleRepository.getInstance().getEventBus().unregister(this);
        server.stop();
    }

    @Test
    public void managersLoadVerifiedRules() throws Exception {
        // The test expects this call to load the in, out and black-in rules, each ending in a
        // path-changed event.
        new RepositoryTask(21).accept(null);
        awaitEvents(InRulePathChangedEvent.class, OutRulePathChangedEvent.class, BlackInRulePathChangedEvent.class);
        assertEquals("DOMAIN-SUFFIX,example.cn\n", FileIOUtils.readFile2String(InRuleManager.instance.path));
        assertEquals("DOMAIN-SUFFIX,ads.example.cn\n", FileIOUtils.readFile2String(BlackInRuleManager.instance.path));
        assertEquals(server.url() + "/files/in.rule", AppProxy.getInstance().info.getLastSuccessInRuleUrl());
    }

    @Test
    public void invalidFileFailsAndUrlsFallBack() throws Exception {
        // Whitespace-only content, which the load must refuse with the localized invalid-content
        // message naming this manager.
        server.files.put("empty.rule", "\n \n".getBytes());
        BlockingQueue<Object> result = new LinkedBlockingQueue<>();
        OutRuleManager manager = OutRuleManager.instance;
        String url = server.url() + "/files/empty.rule";
        manager.load(url).subscribe(result::add, result::add);
        assertEquals(I18nUtil.format(Utils.getApp().getString(R.string.datacenter_download_content_invalid), manager.name),
                ((Throwable) DownloadTestSupport.await(result)).getMessage());
        // the invalid file is forgotten: once the server has a good one, the same url passes
        assertNull(CentralHub.get(IDownloader.class).parseFileName(url));
        server.files.put("empty.rule", "MATCH,REJECT\n".getBytes());
        // The result queue is reused, and the error was already taken from it, so the next await
        // returns this load's value: the saved file's path.
        manager.load(url).subscribe(result::add, result::add);
        assertEquals("MATCH,REJECT\n", FileIOUtils.readFile2String((String) DownloadTestSupport.await(result)));

        // The configured out URL loses its file and the last-success URL is set to out2.rule; the
        // loop below expects init to end with out2's content in the manager's file.
        server.files.remove("out.rule");
        server.files.put("out2.rule", "MATCH,DIRECT\n".getBytes());
        AppProxy.getInstance().info.setLastSuccessOutRuleUrl(server.url() + "/files/out2.rule");
        String cached = VpnManager.getInstance().config.getRule().getOut();
        assertEquals(true, CentralHub.get(IDownloader.class).requestInfo(cached).blockingGet());
        manager.init();
        // the start's own init may run beside this one
        do {
            awaitEvents(OutRulePathChangedEvent.class);
        } while (!"MATCH,DIRECT\n".equals(FileIOUtils.readFile2String(manager.path)));
    }
}
