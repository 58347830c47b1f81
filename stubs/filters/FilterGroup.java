// Stand-in for the GPU renderer's filter chain (no GPU here): keeps the filters in order.
package filters;

import java.util.List;

public class FilterGroup extends Filter {
    private final List<Filter> filters;

    public FilterGroup(List<Filter> filters) {
        this.filters = filters;
    }

    public List<Filter> getFilters() {
        return filters;
    }
}
