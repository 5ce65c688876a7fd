package com.belnovio.android.util;

import static org.junit.Assert.assertEquals;

import java.net.URL;
import java.util.Arrays;
import java.util.Map;

import org.junit.Test;

public class QueryParserTest {
    @Test
    public void parsesRepeatedEncodedAndSplitPairs() throws Exception {
        Map<String, String> map = QueryParser.parseQuery("id=1&name=a%20b&id=2&eq=b=c&bare&k%26=v%3D", "UTF-8");
        assertEquals(Arrays.asList("id", "name", "eq", "k&"), Arrays.asList(map.keySet().toArray()));
        assertEquals("2", map.get("id"));
        assertEquals("a b", map.get("name"));
        assertEquals("b=c", map.get("eq"));
        assertEquals("v=", map.get("k&"));
        assertEquals(0, QueryParser.parseQuery("", "UTF-8").size());
        assertEquals("x y", QueryParser.parseQuery(new URL("http://h/p?q=x+y"), "UTF-8").get("q"));
    }
}
