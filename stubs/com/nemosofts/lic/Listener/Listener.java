// Stand-in for the licence library com.nemosofts.lic: the licence check's listener.
package com.nemosofts.lic.Listener;

import com.nemosofts.lic.Code.Code;

import java.util.ArrayList;

public interface Listener {
    void onStart();

    void onEnd(String success, String isVerified, String message, ArrayList<Code> arrayList);
}
