package h3;

import java.util.AbstractList;
import java.util.List;

public abstract class AbstractMutableList extends AbstractList implements List {
    @Override
    public final Object remove(int index) {
        return removeAt(index);
    }

    @Override
    public final int size() {
        return getSize();
    }

    protected AbstractMutableList() {
    }

    public abstract int getSize();

    public abstract Object removeAt(int index);
}
