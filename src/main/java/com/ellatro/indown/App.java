package com.ellatro.indown;

import android.app.Application;

import app.instagram.media.DownloadCompleteListener;

import e.d.a.a;
import e.g.a.l0.c_2;
import e.g.a.q;

import f.a.a.a.f_2;

public class App extends Application {

    public void onCreate() {
        super.onCreate();
        f_2.a(this, new a());
        c_2.a builder = q.a(this);
        e.g.a.d0.c_2.a configBuilder = new e.g.a.d0.c_2.a();
        // Both b and c get 15000 through one chained assignment, before the builder is wrapped
        // into d.
        configBuilder.b = configBuilder.c = 15000;
        builder.d = new e.g.a.d0.c_2.b(configBuilder);
        // Installs the shared listener instance into a static field.
        e.e.c.c0.a.a_4 = DownloadCompleteListener.SingletonHolder.instance;
    }

}
