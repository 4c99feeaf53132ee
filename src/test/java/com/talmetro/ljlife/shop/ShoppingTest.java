/*
 * Exercises the goods tab of MainActivity against the test server. It covers the first page of
 * goods with their name, price and sales, the cart badge, and the web pages that a goods item and
 * the cart open. It also checks the footer row GoodsAdapter shares between its loading and end
 * states, and recovery after failed loads. Failures come from switching server.down on and off
 * around the requests.
 */
package com.talmetro.ljlife.shop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.content.Intent;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.talmetro.ljlife.AppTest;
import com.talmetro.ljlife.R;
import com.talmetro.ljlife.ui.activity.MainActivity;
import com.talmetro.ljlife.ui.activity.WebViewActivity;
import com.talmetro.ljlife.ui.adapter.GoodsAdapter;
import com.talmetro.ljlife.ui.fragment.ShoppingFragment;
import com.talmetro.ljlife.util.UrlUtil;

import org.junit.Test;
import org.robolectric.Robolectric;

public class ShoppingTest extends AppTest {
    @Test
    public void goodsShowAndOpenTheirPages() {
        signIn(OWNER, PASSWORD);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        click(main.getWindow().getDecorView(), R.id.lyt_goods);
        // goods_list exists only once the fragment has inflated, so it is awaited before the list
        // is read.
        waitFor(() -> main.findViewById(R.id.goods_list) != null);
        RecyclerView list = main.findViewById(R.id.goods_list);
        waitFor(() -> list.getChildCount() > 0);
        assertEquals(10, list.getAdapter().getItemCount()); // the first page
        View first = list.getChildAt(0);
        assertEquals("自营 东北大米5kg", ((TextView) first.findViewById(R.id.name)).getText().toString());
        assertEquals("￥59.9", ((TextView) first.findViewById(R.id.price)).getText().toString());
        assertEquals("已售120", ((TextView) first.findViewById(R.id.sell_num)).getText().toString());
        TextView badge = main.findViewById(R.id.cart_num); // the pieces in the owner's cart
        waitFor(() -> badge.getVisibility() == View.VISIBLE);
        assertEquals("3", badge.getText().toString());

        allowClick();
        first.findViewById(R.id.item_goods).performClick();
        Intent page = next(main, WebViewActivity.class);
        assertEquals(WebViewActivity.class.getName(), page.getComponent().getClassName());
        // The goods page address is GOODSDETAIL followed by the item's id, here sku01.
        assertEquals(UrlUtil.GOODSDETAIL + "sku01", page.getStringExtra("extra_url"));
        allowClick();
        click(main.getWindow().getDecorView(), R.id.shopping_cart);
        assertEquals(UrlUtil.SHOPPING_CART, next(main, WebViewActivity.class).getStringExtra("extra_url"));

        // loading and the end mark share one footer row: while one stays, the other only changes it
        GoodsAdapter goods = (GoodsAdapter) list.getAdapter();
        // The six calls give six notices: setLoading(true) adds the footer, setNotMore(true) and
        // then setLoading(false) only change it while one of the two flags stays set,
        // setNotMore(false) removes it, and a plain loading on and off adds and then removes it.
        assertEquals("+10=11 ~10=11 ~10=11 -10=10 +10=11 -10=10", notices(goods, () -> {
            goods.setLoading(true);
            goods.setNotMore(true);
            goods.setLoading(false);
            goods.setNotMore(false);
            goods.setLoading(true);
            goods.setLoading(false);
        }));
    }

    @Test
    public void goodsLoadAgainAfterFailedLoads() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        server.down(true); // the first load fails
        click(main.getWindow().getDecorView(), R.id.lyt_goods);
        settle();
        server.down(false);
        // The fragment is found by the tag goods so that onRefresh can be called on it directly.
        ShoppingFragment shop = (ShoppingFragment) main.getSupportFragmentManager().findFragmentByTag("goods");
        shop.onRefresh(); // pulled down, the list comes
        RecyclerView list = main.findViewById(R.id.goods_list);
        waitFor(() -> list.getAdapter() != null && list.getChildCount() > 0);
        assertEquals(10, list.getAdapter().getItemCount());
        // The refresh indicator must be off once the list has arrived.
        assertFalse(((SwipeRefreshLayout) shop.getView().findViewById(R.id.swipeLayout)).isRefreshing());

        server.down(true); // the next page fails, then comes on the next scroll down
        list.scrollBy(0, 100000);
        settle();
        server.down(false);
        // A short scroll up comes first, so the next scroll down reaches the bottom anew and asks
        // for the page again.
        list.scrollBy(0, -100);
        list.scrollBy(0, 100000);
        waitFor(() -> list.getAdapter().getItemCount() == 14); // 13 goods and the end mark
    }
}
