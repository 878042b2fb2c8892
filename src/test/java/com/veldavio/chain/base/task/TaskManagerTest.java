/*
 * Runs TaskManager chains whose first task, an AsyncTask, throws, and checks that the failure
 * becomes a toast and that the later NextStep never runs. step(name) builds a NextStep that
 * records name(input) in ran and returns its name, so any step that ran would show up in that
 * list.
 */
package com.veldavio.chain.base.task;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.veldavio.chain.AppTestBase;
import com.veldavio.common.exception.ApiException;
import com.veldavio.common.exception.ErrorCodeException;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class TaskManagerTest extends AppTestBase {

    private final List<String> ran = new ArrayList<String>();

    private TaskManager.NextStep<Object> step(final String name) {
        return new TaskManager.NextStep<Object>() {
            @Override
            public Object execute(Object in) {
                ran.add(name + "(" + in + ")");
                return name;
            }
        };
    }

    @Test
    public void noNetworkInTheBackgroundToastsAndStopsTheList() {
        new TaskManager().addTask(new TaskManager.AsyncTask<Object>() {
            @Override
            public Object execute(Object in) throws ApiException {
                throw new ApiException("offline");
            }
        }).addTask(step("after")).start();
        // The task runs off the main thread, so the test waits for the toast instead of checking
        // right after start().
        waitFor(() -> ShadowToast.getLatestToast() != null);
        assertEquals("当前无可用网络连接, 请检查网络设置", ShadowToast.getTextOfLatestToast());
        assertEquals(0, ran.size());
    }

    @Test
    public void aServerErrorInTheBackgroundToastsItsMessageAndStopsTheList() throws InterruptedException {
        // Holds the thread the task ran on, so the test can join it below.
        final Thread[] worker = new Thread[1];
        new TaskManager().addTask(new TaskManager.AsyncTask<Object>() {
            @Override
            public Object execute(Object in) throws ErrorCodeException {
                worker[0] = Thread.currentThread();
                throw new ErrorCodeException("100001", "密码错误");
            }
        }).addTask(step("after")).start();
        waitFor(() -> ShadowToast.getLatestToast() != null);
        // Joining the worker and then idling lets anything the failure posted back run, so an
        // empty ran means the next step was skipped, not merely late.
        worker[0].join();
        idle();
        assertEquals("密码错误", ShadowToast.getTextOfLatestToast());
        assertEquals(0, ran.size());
    }
}
