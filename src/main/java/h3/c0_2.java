package h3;

abstract class c0_2 {
}
