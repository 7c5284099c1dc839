/*
 * Checks, under Robolectric, that the app's packaged resources resolve as the app expects: the
 * generated R ids, the manifest, the values, the themes, the drawables and the raw files. Each
 * test reads through the shared application context and its Resources, so no test depends on
 * another's order. Reflection over R's nested classes drives the id, drawable and font checks, so
 * adding or removing a resource changes what they cover.
 */
package ru.veldavan.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.drawable.AdaptiveIconDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.InsetDrawable;
import android.view.ContextThemeWrapper;
import java.io.DataInputStream;
import java.io.InputStream;
import java.lang.reflect.Field;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ResourcesTest {
  private final Context app = RuntimeEnvironment.getApplication();
  private final Resources resources = app.getResources();

  @Test
  public void everyIdInRNamesItsOwnResource() throws Exception {
    int ids = 0;
    for (Class<?> type : R.class.getDeclaredClasses()) {
      for (Field field : type.getDeclaredFields()) {
        // Fields of R's nested classes are static, so reading them needs no instance.
        int id = field.getInt(null);
        assertEquals(field.getName(), type.getSimpleName(), resources.getResourceTypeName(id));
        // Entry names may hold dots, while R field names use underscores, so
        // Theme.App.SplashScreen becomes Theme_App_SplashScreen.
        assertEquals(field.getName(), resources.getResourceEntryName(id).replace('.', '_'));
        ids++;
      }
    }
    // The total across every nested R class, which must change whenever a resource is added or
    // removed.
    assertEquals(70, ids);
  }

  @Test
  public void manifestGivesTheAppItsLabelIconAndTheme() {
    ApplicationInfo info = app.getApplicationInfo();
    assertEquals("Veldavan", info.loadLabel(app.getPackageManager()).toString());
    assertEquals(R.mipmap.ic_launcher, info.icon);
    assertEquals(R.style.AppTheme, info.theme);
  }

  @Test
  public void valuesResolveByTheirIds() {
    assertEquals(0xff023c69, app.getColor(R.color.colorPrimary));
    for (int id : new int[] {R.color.activityBackground, R.color.iconBackground,
        R.color.notification_icon_color, R.color.splashscreen_background}) {
      assertEquals(0xffffffff, app.getColor(id));
    }
    assertEquals("contain", app.getString(R.string.expo_splash_screen_resize_mode));
    assertEquals("localhost", app.getString(R.string.react_native_dev_server_ip));
    assertEquals(8081, resources.getInteger(R.integer.react_native_dev_server_port));
  }

  @Test
  public void themesSetTheirWindowBackgroundAndPrimaryColour() {
    assertTheme(R.style.AppTheme, R.color.activityBackground);
    assertTheme(R.style.Theme_App_SplashScreen, R.color.splashscreen_background);
  }

  private void assertTheme(int theme, int windowBackground) {
    TypedArray values = new ContextThemeWrapper(app, theme).obtainStyledAttributes(
        new int[] {android.R.attr.windowBackground, android.R.attr.colorPrimary});
    // Indexes follow the order of the attribute array, so 0 is windowBackground and 1 is
    // colorPrimary. getResourceId gives the default 0 when the attribute is unset or not a
    // reference, which fails the check.
    assertEquals(windowBackground, values.getResourceId(0, 0));
    assertEquals(R.color.colorPrimary, values.getResourceId(1, 0));
    // Returns the array to the framework for reuse, so it must not be read afterwards.
    values.recycle();
  }

  @Test
  public void everyDrawableAndMipmapLoads() throws Exception {
    for (Class<?> type : new Class<?>[] {R.drawable.class, R.mipmap.class}) {
      for (Field field : type.getDeclaredFields()) {
        // The field name is the failure message, so a drawable that fails to load is reported by
        // name.
        assertNotNull(field.getName(), app.getDrawable(field.getInt(null)));
      }
    }
    assertTrue(app.getDrawable(R.drawable.ic_launcher_background) instanceof ColorDrawable);
    assertTrue(app.getDrawable(R.drawable.rn_edit_text_material) instanceof InsetDrawable);
    for (int id : new int[] {R.drawable.notification_icon, R.drawable.splashscreen_logo,
        R.mipmap.ic_launcher_background, R.mipmap.ic_launcher_foreground,
        R.mipmap.ic_launcher_monochrome}) {
      assertTrue(app.getDrawable(id) instanceof BitmapDrawable);
    }
    for (int id : new int[] {R.mipmap.ic_launcher, R.mipmap.ic_launcher_round}) {
      // The cast throws if either launcher icon is not adaptive, which fails the test before the
      // monochrome layer is checked.
      assertNotNull(((AdaptiveIconDrawable) app.getDrawable(id)).getMonochrome());
    }
  }

  @Test
  public void keepOpens() throws Exception {
    try (InputStream keep = resources.openRawResource(R.raw.keep)) {
      assertTrue(new String(keep.readAllBytes()).contains("tools:keep=\"@raw/*\""));
    }
  }

  @Test
  public void everyNpmFontOpensAsTrueType() throws Exception {
    for (Field field : R.raw.class.getDeclaredFields()) {
      // Only raw entries whose names contain this segment are read, so keep is skipped.
      if (field.getName().contains("_node_modules_")) {
        try (DataInputStream font = new DataInputStream(resources.openRawResource(field.getInt(null)))) {
          // DataInputStream reads the first four bytes big-endian, and 0x00010000 is the version
          // tag that opens a TrueType file.
          assertEquals(field.getName(), 0x00010000, font.readInt());
        }
      }
    }
  }
}
