package com.example.config.royalpass

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.LinearLayoutManager
import com.example.config.base.fragment.BaseJavisFragment
import com.example.config.databinding.FragmentRoyalPassTaskBinding
import com.example.config.model.RoyalPassModel

/**
 * The tasks tab of the royal pass: the pass's task groups, each with its tasks and the time left
 * until the group ends. RoyalPassActivity hands in the pass it loaded and every refresh of it.
 */
class RoyalPassTaskFragment : BaseJavisFragment() {
    private var binding: FragmentRoyalPassTaskBinding? = null
    private var data: RoyalPassModel? = null
    private val taskAdapter = RoyalPassTaskAdapter()

    companion object {
        const val ARG_DATA = "ARG_DATA"

        @JvmStatic
        fun newInstance(model: RoyalPassModel): RoyalPassTaskFragment {
            return RoyalPassTaskFragment().apply {
                arguments = Bundle().apply { putSerializable(ARG_DATA, model) }
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        data = arguments?.getSerializable(ARG_DATA) as? RoyalPassModel
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        binding = FragmentRoyalPassTaskBinding.inflate(inflater, container, false)
        return binding?.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        binding?.taskRv?.layoutManager = LinearLayoutManager(context)
        binding?.taskRv?.adapter = taskAdapter
        data?.let { updateView(it) }
    }

    /** Shows the task groups of [royalPassModel]; an update before the view exists is shown once it does. */
    fun updateView(royalPassModel: RoyalPassModel) {
        data = royalPassModel
        if (binding == null) return
        taskAdapter.addData(ArrayList(royalPassModel.taskList ?: emptyList()))
    }

    override fun onDestroyView() {
        // The group countdowns write into this view's rows, so they stop with it.
        taskAdapter.releaseCountDown()
        super.onDestroyView()
        binding = null
    }
}
