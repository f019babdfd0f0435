/*
 * Buffers statistics events and posts them to the server in JSON messages of up to five events
 * each. A flush happens inside addEvent when the caller asks for it, when five or more events are
 * pending, or when five minutes have passed since the last flush. No timer runs, so the time rule
 * is checked only when an event arrives. Batches whose request fails are parsed back from the
 * request and re-queued for a later flush.
 */
package com.talsanor.jystatagent.internal;

import com.alibaba.fastjson.JSON;
import com.zaldeto.baselib.utils.DebugLog;
import com.zaldeto.baselib.utils.network.http.HttpResponseListener;
import com.zaldeto.baselib.utils.network.http.mapping.HttpBaseFailedResult;
import com.zaldeto.baselib.utils.network.http.mapping.HttpBaseResult;
import com.talsanor.jystatagent.StatAgent;
import com.talsanor.jystatagent.net.ReportSender;
import com.talsanor.jystatagent.model.Event;
import com.talsanor.jystatagent.model.ReportToServerMsg;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.locks.ReentrantReadWriteLock;

/**
 * 移动数据统计
 *
 */
public class EventReporter {

    private long lastReportTime ;

    private static int BATCH_SIZE = 5;

    /**
     * 5分钟推送一次数据
     */
    private static long REPORT_INTERVAL = 5 * 60 * 1000;

    /**
     * The write lock is held while a flush splits the buffer and while handleFailedData re-queues
     * events.
     */
    private ReentrantReadWriteLock lock ;

    //数据未满5条buff
    private ArrayList<Event> pendingEvents ;

    private static EventReporter instance ;

    /**
     * Static and shared: each addEvent overwrites it and a flush clears it, so an immediate event
     * also sends every event queued before it.
     */
    private static boolean flushImmediately = false ;

    public static EventReporter getInstance(){
        // Created on first use; the report interval counts from that moment, because the
        // constructor sets lastReportTime.
        if (instance == null){
            instance = new EventReporter();
        }

        return instance ;
    }

    private HttpResponseListener<HttpBaseResult> httpListener = new HttpResponseListener<HttpBaseResult>(
            HttpBaseResult.class, new HttpResponseListener.ResponseCallback() {

        @Override
        public void onSuccessResponse(Object response) {
            logSuccessResult((HttpBaseResult) response);
        }

        public void logSuccessResult(HttpBaseResult response) {
            DebugLog.error("mListener", "onSuccessResponse:" + response.status);
        }

        @Override
        public void onFailedResponse(HttpBaseFailedResult response) {
            //当返回statusCode=20002时为提交成功
            if (response != null && response.getStatusCode() == 20002) {
                DebugLog.error("mListener", "onFailedResponse success:" + response.getStatusCode());
            } else {
                // Any other failure with a request attached hands the request parameters to
                // handleFailedData; a null response or request is not re-queued.
                if (response != null && response.getRequest() != null) {
                    DebugLog.error("mListener", "onFailedResponse fail request:" + response.getRequest().getParams());
                    handleFailedData(response.getRequest().getParams());
                }
            }
        }
    });


    private EventReporter(){
        lock = new ReentrantReadWriteLock() ;
        pendingEvents = new ArrayList<Event>();
        lastReportTime = System.currentTimeMillis() ;
    }


    public void addEvent(Event value){
        addEvent(value, false);
    }

    public void addEvent(Event value, boolean immediate){
        // Set before the append so that the flush check below sees it.
        flushImmediately = immediate ;

        pendingEvents.add(value);

        flushIfNeeded();
    }

    private void flushIfNeeded() {
        long currentTime = System.currentTimeMillis();

        // Example: with four events pending and the last flush two minutes ago, a fifth
        // non-immediate event triggers a flush through the size rule.
        if(flushImmediately || pendingEvents.size() >= BATCH_SIZE || currentTime - lastReportTime >= REPORT_INTERVAL ){

            List<ReportToServerMsg> msgList = new ArrayList<>();

            lock.writeLock().lock();
            try {
                ReportToServerMsg reportMsg = null;
                List<Event> batchEvents = null;
                // A new message starts at every index divisible by five, and batchEvents keeps
                // pointing at the current message's list, so 7 pending events give messages of 5
                // and 2.
                for (int i = 0; i < pendingEvents.size(); i++) {
                    if (i % BATCH_SIZE == 0) {
                        reportMsg = new ReportToServerMsg(StatAgent.getAppContext());
                        batchEvents = new ArrayList<>();
                        reportMsg.dataJson = batchEvents;
                        msgList.add(reportMsg);
                    }
                    batchEvents.add(pendingEvents.get(i));
                }
                pendingEvents.clear();
                //每5条合成一个新消息，如：pendingEvent有21条数据，那么msgList有21 / 5 + (21 % 5 = 1) = 5条数据
            }finally {
                lock.writeLock().unlock();
            }

            // Sending happens after the lock is released; each message is serialized on its own,
            // and all of them share httpListener.
            for(ReportToServerMsg msg: msgList){
                ReportSender.send(httpListener, JSON.toJSONString(msg),StatAgent.getAppContext());
            }

            // The interval restarts from the time read before the flush began, whether or not the
            // sends later fail.
            lastReportTime = currentTime;

            flushImmediately = false ;
        }
    }

    private void handleFailedData(Map<String, String> params){
        DebugLog.error("handleFailedData", "on mEvents:" + pendingEvents.size());
        // The data parameter must hold one serialized ReportToServerMsg. Its events go back into
        // the buffer and wait for the next flush rule rather than being resent at once. If parsing
        // throws, the trace is printed and those events are lost.
        if (params != null && params.containsKey("data")) {
            String data = params.get("data");
            lock.writeLock().lock();

            try {
                ReportToServerMsg msg = JSON.parseObject(data, ReportToServerMsg.class);
                pendingEvents.addAll(msg.dataJson);
            } catch (Exception exp){
                exp.printStackTrace();
            } finally {
                lock.writeLock().unlock();
            }

            DebugLog.error("handleFailedData", "off mEvents:" + pendingEvents.size());
        }
    }

}
