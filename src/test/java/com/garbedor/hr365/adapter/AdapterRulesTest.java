package com.garbedor.hr365.adapter;

import static org.junit.Assert.*;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.alibaba.fastjson.JSON;
import com.garbedor.hr365.AppTestCase;
import com.garbedor.hr365.R;
import com.garbedor.hr365.entity.Article;
import com.garbedor.hr365.entity.Faq;
import com.garbedor.hr365.entity.Order;
import com.garbedor.hr365.entity.Question;

import org.junit.Test;
import org.robolectric.Robolectric;

/** The list rows of news, FAQ, questions and orders: a recycled row shows only what its own item holds. */
public class AdapterRulesTest extends AppTestCase {

    /** Binds the first item's row, then hands that row to the second item, as a scrolling list does. */
    private static View recycled(BaseListAdapter adapter, String items, Class<?> cls) {
        adapter.refresh(JSON.parseArray(items, cls));
        ListView list = new ListView(adapter.context);
        return adapter.getView(1, adapter.getView(0, null, list), list);
    }

    private static int children(View row, int id) {
        return ((ViewGroup) row.findViewById(id)).getChildCount();
    }

    @Test
    public void recycledRowDropsThePreviousItemsTagsAndForm() {
        Activity a = Robolectric.buildActivity(Activity.class).setup().get();
        String tagged = "[{\"title\":\"社保断缴\",\"tags\":[{\"name\":\"社保\"}]},{\"title\":\"公积金\"}]";
        assertEquals(0, children(recycled(new ArticleListAdapter(a), tagged, Article.class), R.id.ll_tags));
        assertEquals(0, children(recycled(new FaqAdapter(a), tagged, Faq.class), R.id.ll_info_tags));
        assertEquals(0, children(recycled(new QuestionDelegate(a), tagged, Question.class), R.id.ll_tags));
        String formed = "[{\"standard_info_list\":[{\"color\":4,\"title\":\" 参保人：\",\"value\":\"张三\"}]},{}]";
        assertEquals("", text(recycled(new OrderAdapter(a), formed, Order.class), R.id.tv_form));
    }
}
