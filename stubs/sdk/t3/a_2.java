// Stand-in for AdMob's reward item (obfuscated name t3.a_2); the project reads none of its members.
package t3;

public class a_2 {
}
