// The outside world of the stand-ins, set through each stand-in's own call: a run's "world KEY
// VALUE" line or a test. Nothing else sets it.
package com.jaltara.engine;

public class World {
    public static void set(String key, String value) {
        String[] v = value.split(" ");
        switch (key) {
            case "ad": // world ad UNIT rewarding|plain
                t3.b_2.offer(v[0], v.length > 1 && v[1].equals("rewarding"));
                break;
            default:
                System.out.println("< no such part of the world: " + key);
        }
    }
}
