/*
 * Maps this module's six layout resources to their generated binding classes and back, for the
 * data binding runtime. A static SparseIntArray turns a layout resource id into a local code from
 * 1 to 6. getDataBinder switches on that code, checks the root view's tag and builds the matching
 * binding. getLayoutId goes the other way, from a tag string to a layout resource id, and
 * convertBrIdToString turns an id from BR into its name. A null result means the layout is not
 * handled here, and collectDependencies names the base adapters mapper as a further mapper.
 */
package com.bratabex.cphone;

import android.util.SparseArray;
import android.util.SparseIntArray;
import android.view.View;

import androidx.databinding.DataBinderMapper;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.bratabex.cphone.databinding.ActivityMainBindingImpl;
import com.bratabex.cphone.databinding.FragmentGroupCallBindingImpl;
import com.bratabex.cphone.databinding.FragmentIncomingPhoneCallBindingImpl;
import com.bratabex.cphone.databinding.FragmentPhoneCallBindingImpl;
import com.bratabex.cphone.databinding.FragmentVideoCallBindingImpl;
import com.bratabex.cphone.databinding.HeaderPhoneCallBindingImpl;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class DataBinderMapperImpl extends DataBinderMapper {
  private static final int LAYOUT_ACTIVITYMAIN = 1;

  private static final int LAYOUT_FRAGMENTGROUPCALL = 2;

  private static final int LAYOUT_FRAGMENTINCOMINGPHONECALL = 3;

  private static final int LAYOUT_FRAGMENTPHONECALL = 4;

  private static final int LAYOUT_FRAGMENTVIDEOCALL = 5;

  private static final int LAYOUT_HEADERPHONECALL = 6;

  /**
   * Keys are R.layout ids and values are the LAYOUT_ constants; the initial capacity matches the
   * six entries.
   */
  private static final SparseIntArray INTERNAL_LAYOUT_ID_LOOKUP = new SparseIntArray(6);

  static {
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.activity_main, LAYOUT_ACTIVITYMAIN);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.fragment_group_call, LAYOUT_FRAGMENTGROUPCALL);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.fragment_incoming_phone_call, LAYOUT_FRAGMENTINCOMINGPHONECALL);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.fragment_phone_call, LAYOUT_FRAGMENTPHONECALL);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.fragment_video_call, LAYOUT_FRAGMENTVIDEOCALL);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.header_phone_call, LAYOUT_HEADERPHONECALL);
  }

  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent component, View view, int layoutId) {
    // SparseIntArray.get yields 0 for an absent key and every local code is at least 1, so the > 0
    // test picks out this module's layouts; for example, fragment_phone_call gives 4, while an
    // unknown id gives 0 and the method returns null.
    int localizedLayoutId = INTERNAL_LAYOUT_ID_LOOKUP.get(layoutId);
    if(localizedLayoutId > 0) {
      // The tag is read from the root view; a known layout whose view has no tag throws instead of
      // returning null.
      final Object tag = view.getTag();
      if(tag == null) {
        throw new RuntimeException("view must have a tag");
      }
      switch(localizedLayoutId) {
        case  LAYOUT_ACTIVITYMAIN: {
          // The tag must equal this exact string; for example, "layout/activity_main_1" would
          // reach the throw below.
          if ("layout/activity_main_0".equals(tag)) {
            return new ActivityMainBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for activity_main is invalid. Received: " + tag);
        }
        case  LAYOUT_FRAGMENTGROUPCALL: {
          if ("layout/fragment_group_call_0".equals(tag)) {
            return new FragmentGroupCallBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for fragment_group_call is invalid. Received: " + tag);
        }
        case  LAYOUT_FRAGMENTINCOMINGPHONECALL: {
          if ("layout/fragment_incoming_phone_call_0".equals(tag)) {
            return new FragmentIncomingPhoneCallBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for fragment_incoming_phone_call is invalid. Received: " + tag);
        }
        case  LAYOUT_FRAGMENTPHONECALL: {
          if ("layout/fragment_phone_call_0".equals(tag)) {
            return new FragmentPhoneCallBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for fragment_phone_call is invalid. Received: " + tag);
        }
        case  LAYOUT_FRAGMENTVIDEOCALL: {
          if ("layout/fragment_video_call_0".equals(tag)) {
            return new FragmentVideoCallBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for fragment_video_call is invalid. Received: " + tag);
        }
        case  LAYOUT_HEADERPHONECALL: {
          if ("layout/header_phone_call_0".equals(tag)) {
            return new HeaderPhoneCallBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for header_phone_call is invalid. Received: " + tag);
        }
      }
    }
    return null;
  }

  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent component, View[] views, int layoutId) {
    // A null or empty array returns null before any lookup.
    if(views == null || views.length == 0) {
      return null;
    }
    int localizedLayoutId = INTERNAL_LAYOUT_ID_LOOKUP.get(layoutId);
    if(localizedLayoutId > 0) {
      // Only the first view's tag is checked, and it must be non-null for a known layout.
      final Object tag = views[0].getTag();
      if(tag == null) {
        throw new RuntimeException("view must have a tag");
      }
      // The switch has no cases, so a known layout with a tagged first view still ends at return
      // null.
      switch(localizedLayoutId) {
      }
    }
    return null;
  }

  @Override
  public int getLayoutId(String tag) {
    // A null tag maps to 0, the same as an unknown tag.
    if (tag == null) {
      return 0;
    }
    // Looks up the exact tag string; for example, "layout/header_phone_call_0" returns
    // R.layout.header_phone_call, and any other string returns 0.
    Integer tmpVal = InnerLayoutIdLookup.sKeys.get(tag);
    return tmpVal == null ? 0 : tmpVal;
  }

  @Override
  public String convertBrIdToString(int localId) {
    // SparseArray.get returns null for any id other than 0 or 1.
    String tmpVal = InnerBrLookup.sKeys.get(localId);
    return tmpVal;
  }

  @Override
  public List<DataBinderMapper> collectDependencies() {
    // The only dependency is the base adapters mapper from the data binding library.
    ArrayList<DataBinderMapper> result = new ArrayList<DataBinderMapper>(1);
    result.add(new androidx.databinding.library.baseAdapters.DataBinderMapperImpl());
    return result;
  }

  private static class InnerBrLookup {
    /**
     * Entries mirror the constants in BR: 0 is _all and 1 is vm.
     */
    static final SparseArray<String> sKeys = new SparseArray<String>(3);

    static {
      sKeys.put(0, "_all");
      sKeys.put(1, "vm");
    }
  }

  private static class InnerLayoutIdLookup {
    /**
     * Keys are the same tag strings that getDataBinder compares against, so the two tables must
     * change together.
     */
    static final HashMap<String, Integer> sKeys = new HashMap<String, Integer>(6);

    static {
      sKeys.put("layout/activity_main_0", com.bratabex.cphone.R.layout.activity_main);
      sKeys.put("layout/fragment_group_call_0", com.bratabex.cphone.R.layout.fragment_group_call);
      sKeys.put("layout/fragment_incoming_phone_call_0", com.bratabex.cphone.R.layout.fragment_incoming_phone_call);
      sKeys.put("layout/fragment_phone_call_0", com.bratabex.cphone.R.layout.fragment_phone_call);
      sKeys.put("layout/fragment_video_call_0", com.bratabex.cphone.R.layout.fragment_video_call);
      sKeys.put("layout/header_phone_call_0", com.bratabex.cphone.R.layout.header_phone_call);
    }
  }
}
