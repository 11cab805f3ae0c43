package h3;

abstract class g0_2 extends e0_2 {
}
