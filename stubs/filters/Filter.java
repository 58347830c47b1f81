// Stand-in for the GPU renderer's filter (no GPU here): one step of the filter chain.
package filters;

public class Filter {
}
