package com.solvolia.twooranges.expert;

/** Automatically generated file. DO NOT MODIFY */
public final class Manifest { 
    public static final class permission {
        /**
         * Permission name other components must declare or hold to talk to this app's push
         * service.
         */
        public static final String twooranges="getui.permission.GetuiService.com.solvolia.twooranges";
    }
}
