;; Finds the first element of a collection that matches, by throwing a Returning from inside the
;; walk back to this call's own returning point.
(import 'obtavex.returnable.Returning)

(defn find-first [pred coll]
  (let [point (Object.)]
    (try
      (doseq [x coll]
        (when (pred x)
          (throw (Returning. point x))))
      nil
      (catch Returning r
        (let [{:keys [returning-point value]} (.attributes r)]
          ;; A Returning aimed at another point is thrown on.
          (if (identical? returning-point point)
            value
            (throw r)))))))

(prn (find-first even? [1 3 4 5 6]))
(prn (find-first even? [1 3 5]))
