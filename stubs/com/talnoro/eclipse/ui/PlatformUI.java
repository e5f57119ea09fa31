/*
 * Stand-in for the host workbench's UI, which is not part of this plug-in: just enough for the
 * plug-in's code to compile and run outside the host.
 */
package com.talnoro.eclipse.ui;

import org.eclipse.core.runtime.IAdaptable;

/**
 * Gives the workbench. The stand-in has one window with one page, which holds no views and
 * whose input adapts to nothing.
 */
public final class PlatformUI {

    private static final IWorkbenchPage PAGE = new IWorkbenchPage() {
        @Override
        public IAdaptable getInput() {
            return new IAdaptable() {
                @Override
                public <T> T getAdapter(Class<T> adapter) {
                    return null;
                }
            };
        }

        @Override
        public IViewPart showView(String viewId) {
            return null;
        }

        @Override
        public IViewPart findView(String viewId) {
            return null;
        }
    };

    private static final IWorkbenchWindow WINDOW = () -> PAGE;

    private static final IWorkbench WORKBENCH = () -> WINDOW;

    private PlatformUI() {
    }

    public static IWorkbench getWorkbench() {
        return WORKBENCH;
    }
}
