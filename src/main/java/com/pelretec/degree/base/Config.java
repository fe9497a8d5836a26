/*
 * Keeps the selected server environment in a static field that starts as ONLINE; getHost returns
 * its host, and setEnv changes it for later calls.
 */
package com.pelretec.degree.base;

public class Config {

  public enum Env {
    SANDBOX("http://m.app.example"), // 沙盒环境
    ONLINE("http://m.app.example"); // 线上环境

    public final String host;

    private Env(String host) {
      this.host = host;
    }

    @Override
    public String toString() {
      // The current environment prints in brackets, for example "[ONLINE]" while env is ONLINE.
      return this == env ? '[' + name() + ']' : name();
    }
  }

  private static Env env = Env.ONLINE;

  public static String getHost() {
    return env.host;
  }

  public static Env getEnv() {
    return env;
  }

  public static void setEnv(Env env) {
    Config.env = env;
  }
}
