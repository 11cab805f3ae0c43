package h3;

import java.util.AbstractList;
import java.util.List;

public abstract class c_2 extends AbstractList implements List {
    @Override
    public final Object remove(int i) {
        return b(i);
    }

    @Override
    public final int size() {
        return a();
    }

    protected c_2() {
    }

    public abstract int a();

    public abstract Object b(int i);
}
