/*
 * Tests three app pieces under Robolectric, each on its own: the HomepageBottomButton view built
 * from an attribute set, TextUtil.parseNumber's formatting of counts, and
 * BeanHelper.getRequestParam turning a request bean into a query map. Every check is on visible
 * output only: the button's child views and drawables, returned strings, and map entries.
 */
package net.briveria.fairytales;

import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Map;

import net.briveria.fairytales.fragment.songs.SongsRequest;
import net.briveria.fairytales.tools.BeanHelper;
import net.briveria.fairytales.utils.TextUtil;
import net.briveria.fairytales.widget.HomepageBottomButton;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class WidgetAndHelpersTest {

    @Test
    public void bottomButtonShowsItsTextAndSwitchesItsDrawable() {
        // The custom attributes are given as resource references, so the shadow can later report
        // which resource id each drawable came from.
        AttributeSet attrs = Robolectric.buildAttributeSet()
                .addAttribute(R.attr.bottomText, "故事")
                .addAttribute(R.attr.selectedDrawable, "@mipmap/tab_story_on")
                .addAttribute(R.attr.unselectedDrawable, "@mipmap/tab_story_off")
                .build();
        HomepageBottomButton button = new HomepageBottomButton(RuntimeEnvironment.getApplication(), attrs);
        assertEquals("故事", ((TextView) button.findViewById(R.id.tv)).getText());
        ImageView icon = button.findViewById(R.id.iv);
        // The off icon is expected before setSelected is ever called, so the button starts
        // unselected. The two calls after it check that the drawable swaps in both directions.
        assertEquals(R.mipmap.tab_story_off, shadowOf(icon.getDrawable()).getCreatedFromResId());
        button.setSelected(true);
        assertEquals(R.mipmap.tab_story_on, shadowOf(icon.getDrawable()).getCreatedFromResId());
        button.setSelected(false);
        assertEquals(R.mipmap.tab_story_off, shadowOf(icon.getDrawable()).getCreatedFromResId());
    }

    @Test
    public void parseNumberKeepsSmallNumbersAndTruncatesTenThousandsToOneDecimal() {
        // The expectations set the rule: up to 9999 the plain digits are kept. From 10000 the
        // value is shown in units of ten thousand, cut to one decimal rather than rounded, so
        // 18955 gives 1.8955 and shows as 1.8, not 1.9.
        assertEquals("9999", TextUtil.parseNumber(9999));
        assertEquals("1.0万", TextUtil.parseNumber(10000));
        assertEquals("1.8万", TextUtil.parseNumber(18955));
        assertEquals("12.3万", TextUtil.parseNumber(123456));
    }

    @Test
    public void requestParamsTakePublicNonNullFieldsAndTheAppKeys() {
        SongsRequest request = new SongsRequest();
        request.a = "topstory";
        request.ptime = "2024-01-01";
        // The expected map has the two fields the test sets and catecode as an empty string,
        // though the test never sets it. It also has the fixed keys ver and appname. Neither c nor
        // queryMap appears, which gives a size of 5.
        Map<String, String> params = BeanHelper.getRequestParam(request);
        assertEquals("topstory", params.get("a"));
        assertFalse(params.containsKey("c"));
        assertFalse(params.containsKey("queryMap"));
        assertEquals("2024-01-01", params.get("ptime"));
        assertEquals("", params.get("catecode"));
        assertEquals("0.9", params.get("ver"));
        assertEquals("box_iphone", params.get("appname"));
        assertEquals(5, params.size());
    }
}
