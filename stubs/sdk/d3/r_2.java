// Stand-in for AdMob's user-earned-reward listener (obfuscated name d3.r_2).
package d3;

public interface r_2 {
    void a(t3.a_2 rewardItem);
}
