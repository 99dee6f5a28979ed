package com.obririx.tools_base.page.activity;

import static org.junit.Assert.assertEquals;

import com.renrevia.renrevia.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.simple.eventbus.EventBus;
import org.simple.eventbus.Subscriber;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class BaseActivityTest {

    public static class Page extends BaseActivity {
        final List<String> steps = new ArrayList<>();
        String event;

        @Override
        protected void beforeInitView() {
            steps.add("before");
        }

        @Override
        protected int getContentViewId() {
            steps.add("content");
            return R.layout.layout_title_bar;
        }

        @Override
        protected void findViews() {
            steps.add("find");
            rightTv = findViewById(R.id.tv_title_right);
        }

        @Override
        protected void initView() {
            steps.add("initView");
            super.initView();
        }

        @Override
        protected void initData() {
            steps.add("initData");
        }

        @Override
        protected void onRightBtnClick() {
            steps.add("right");
        }

        @Subscriber(tag = "base_activity_test")
        private void onEvent(String value) {
            event = value;
        }
    }

    @Test
    public void runsTheStepsInOrderAndGetsEventsWhileAlive() {
        ActivityController<Page> controller = Robolectric.buildActivity(Page.class).setup();
        Page page = controller.get();
        page.rightTv.performClick();
        assertEquals(Arrays.asList("before", "content", "find", "initView", "initData", "right"), page.steps);

        EventBus.getDefault().post("alive", "base_activity_test");
        assertEquals("alive", page.event);

        controller.destroy();
        EventBus.getDefault().post("gone", "base_activity_test");
        assertEquals("alive", page.event);
    }
}
