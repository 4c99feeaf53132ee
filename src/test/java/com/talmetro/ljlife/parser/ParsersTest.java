package com.talmetro.ljlife.parser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.talmetro.ljlife.bean.CityBean;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The list parsers under the community, category and test requests. */
@RunWith(RobolectricTestRunner.class)
public class ParsersTest {

    /** A reply without a list, or with one that isn't a list, parses to what it says instead of failing. */
    @Test
    public void repliesWithoutAList() throws Exception {
        assertFalse(new TestParser().parse("{\"status\":\"0\",\"message\":\"失败\"}").boolStatus);
        assertTrue(new TypeParser().parse("{\"status\":\"1\",\"data\":null}").datas.isEmpty());
        assertFalse(new CommunityParser().parse("{\"status\":\"0\",\"message\":\"失败\",\"data\":null}").boolStatus);
    }

    /** Communities are grouped by the letter of their first character's pinyin, or of the character itself. */
    @Test
    public void communitiesAreLettered() throws Exception {
        CityBean bean = new CommunityParser().parse("{\"status\":\"1\",\"data\":["
                + "{\"id\":\"c1\",\"communityname\":\"CBD公寓\"},{\"id\":\"c2\",\"communityname\":\"和平里小区\"}]}");
        assertEquals("C", bean.cityList.get(0).firstSpell);
        assertEquals("H", bean.cityList.get(1).firstSpell);
    }
}
