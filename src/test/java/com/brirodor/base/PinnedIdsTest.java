package com.brirodor.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.res.Resources;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** Every id pinned in public.xml resolves, through AppResourceIds, to the resource of that name. */
@RunWith(RobolectricTestRunner.class)
public class PinnedIdsTest {

    @Test
    public void appResourceIdsNameThePinnedResources() throws Exception {
        String xml = new String(Files.readAllBytes(Paths.get("src/main/res/values/public.xml")), "UTF-8");
        Matcher m = Pattern.compile("type=\"(\\w+)\" name=\"(\\w+)\" id=\"0x(\\w+)\"").matcher(xml);
        Resources res = RuntimeEnvironment.getApplication().getResources();
        int n = 0;
        while (m.find()) {
            String kind = m.group(1).equals("id") ? "View" : Character.toUpperCase(m.group(1).charAt(0)) + m.group(1).substring(1);
            int id = Class.forName("com.brirodor.base.AppResourceIds$" + kind + "Ids").getField(m.group(2)).getInt(null);
            assertEquals(m.group(2), (int) Long.parseLong(m.group(3), 16), id);
            assertEquals(m.group(1) + "/" + m.group(2), res.getResourceTypeName(id) + "/" + res.getResourceEntryName(id));
            n++;
        }
        assertTrue(n >= 66);
    }
}
